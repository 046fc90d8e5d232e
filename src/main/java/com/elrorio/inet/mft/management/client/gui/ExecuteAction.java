/*
 * Context action that, when triggered, applies the descriptor of its linked password service
 * panel. Its two texts come from class constants decoded at load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ExecuteAction extends ContextAction {
    private final PasswordServicePanel panel;
    /**
     * Passed to ContextAction as its first and second text arguments, in that order.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    public ExecuteAction(EventContext context, PasswordServicePanel panel) {
        super(context, strings[0], strings[1]);
        // The panel must be non-null because actionPerformed calls it without a check.
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // Delegates entirely to the panel; the ActionEvent itself is not read.
        this.panel.applyDescriptor();
    }

    // Decodes the masked string constants of this class
    private static char[] prepare(String s) {
        // One-character input gets an extra XOR first; other lengths pass through as a new array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char with a key picked by its index modulo 5, then interns the result so equal
        // constants share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
