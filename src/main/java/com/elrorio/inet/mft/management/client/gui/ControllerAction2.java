/*
 * Swing action that makes a controller apply its default configuration. The button label is looked
 * up through a StringResource, using a key built by the XOR helpers when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ControllerAction2 extends AbstractAction {

    private final ConfigController controller;

    public ControllerAction2(EventContext context, ConfigController controller) {
        super(new StringResource(context, label).toString());
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        // Both the configuration and the apply step go through static ConfigController methods
        // that take the controller as an argument.
        ConfigController.applyConfigurationAccess(controller, ConfigController.getDefaultConfiguration(controller));
    }

    private static final String label;

    static {
        label = decodeXor(xorChars(""));
    }

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 53;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys cycled by index; the one-char tweak in
     * xorChars runs before this.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 43 : (i % 5 == 1) ? 13 : (i % 5 == 2) ? 106 : (i % 5 == 3) ? 126 : 53;
        }
        return new String(chars).intern();
    }
}
