/*
 * Context action that, when triggered, tells a DomainAuthenticationPanel to restore its selection.
 * It passes strings[1] and then strings[0] to ContextAction, the reverse of the table's order, as
 * its two text arguments.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunAction extends ContextAction {

    /**
     * Required non-null; it is the only object the action acts on.
     */
    private final DomainAuthenticationPanel target;

    public RunAction(EventContext ctx, DomainAuthenticationPanel target) {
        super(ctx, strings[1], strings[0]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        target.restoreSelection();
    }

    /**
     * Built at class load, before the constructor reads it.
     */
    private static final String[] strings = {
        descramble(toCharBuffer("")),
        descramble(toCharBuffer("")),
    };

    /**
     * Only a one-char literal is changed, by XOR with 0x6c.
     */
    private static char[] toCharBuffer(String literal) {
        char[] chars = literal.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    /**
     * XORs each char in place with 79, 54, 45, 83 or 108 by index mod 5; the result is interned.
     */
    private static String descramble(char[] chars) {
        for (int i = 0, len = chars.length; len > i; i++) {
            int shiftValue = 0;
            switch (i % 5) {
                case 0:
                    shiftValue = 79;
                    break;
                case 1:
                    shiftValue = 54;
                    break;
                case 2:
                    shiftValue = 45;
                    break;
                case 3:
                    shiftValue = 83;
                    break;
                default:
                    shiftValue = 108;
                    break;
            }
            chars[i] ^= shiftValue;
        }
        return new String(chars).intern();
    }
}
