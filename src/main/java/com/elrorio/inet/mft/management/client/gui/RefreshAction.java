/*
 * An action whose title and tooltip come from two decoded labels. When performed, it calls
 * writeSettings on the DomainLogPanel it was built with. The labels are decoded by XORing each
 * char with a mask chosen by position modulo 5.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshAction extends ContextAction {

    private static final String[] labels = {descramble(toCharBuffer("")), descramble(toCharBuffer(""))};
    /**
     * Required to be non-null; the constructor's Assert rejects null before the field is set.
     */
    private final DomainLogPanel target;

    public RefreshAction(EventContext context, DomainLogPanel target) {
        super(context, labels[0], labels[1]);

        Assert.notNull(target);

        this.target = target;
    }

    /**
     * Does nothing but call writeSettings on the target, so any effect on the panel depends
     * entirely on that method.
     */
    public void actionPerformed(ActionEvent e) {
        target.writeSettings();
    }

    /**
     * Alters only a one-char input, XORing it with 0x5C.
     */
    private static char [] toCharBuffer(String src) {
        char [] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5C;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String descramble(char [] chars) {
        char [] nchar = chars;
        // Position 2 uses 0x56 and position 4 uses 0x5c, after which the cycle restarts at 0x7c.
        for (int i = 0, len = nchar.length; i < len; i++) {
            int mask = 0;
            switch(i % 5){
                case 0:
                    mask = 0x7c;
                    break;
                case 1:
                    mask = 0x61;
                    break;
                case 2:
                    mask = 0x56;
                    break;
                case 3:
                    mask = 0x34;
                    break;
                default:
                    mask = 0x5c;
                    break;
            }
            nchar[i] ^= mask;
        }

        return String.valueOf(nchar).intern();
    }
}
