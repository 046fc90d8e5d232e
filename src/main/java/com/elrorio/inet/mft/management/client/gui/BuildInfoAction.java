/*
 * Action that runs a BuildInfo controller when triggered. Its name and description come from a
 * static label array, and every event is forwarded to execute() without looking at the event
 * itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class BuildInfoAction extends ContextAction {

    private final BuildInfo controller;

    public BuildInfoAction(EventContext context, BuildInfo controller) {
        // labels is a static field, so it is initialized when the class loads, before this super
        // call runs, even though it is declared lower in the file.
        super(context, labels[0], labels[1]);
        // The controller is checked with Assert.notNull before it is stored, so actionPerformed
        // can call it without a null check.
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        controller.execute();
    }

    private final static String[] labels = new String[]{xorToString(toCharBuffer("")), xorToString(toCharBuffer(""))
    };

    /**
     * Adds an extra XOR only for single-character input; xorToString then applies the key that
     * cycles over five positions.
     */
    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 111;
                case 1 -> 82;
                case 2 -> 45;
                case 3 -> 78;
                default -> 70;
            };
        }
        return new String(chars).intern();
    }
}
