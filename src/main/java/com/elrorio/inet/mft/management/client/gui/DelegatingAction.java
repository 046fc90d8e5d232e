/*
 * A context action that does no work of its own: each activation is forwarded to the
 * ExpressionPanel it was built with, which adds to its current selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class DelegatingAction extends ContextAction {

    private static final String actionName = decode(toChars(""));
    private static final String actionDescription = decode(toChars(""));

    /**
     * Set only in the constructor, where it is checked for null, so actionPerformed can call it
     * without a check.
     */
    private ExpressionPanel handler;

    public DelegatingAction(EventContext ctx, ExpressionPanel handler) {
        // The name and description come from constants built at class load, before any instance
        // exists.
        super(ctx, actionName, actionDescription);

        Assert.notNull(handler);
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        handler.addToSelected();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string is XORed with the same value decode uses for its default branch;
        // other lengths are unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The character's position modulo 5 picks which of five values it is XORed with.
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
