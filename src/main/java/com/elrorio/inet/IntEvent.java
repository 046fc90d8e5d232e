/*
 * An event that carries one non-negative int for a session, checked at construction. Its name is
 * fixed label text, its parameter text is a label followed by the value, and accept hands it to an
 * IntEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class IntEvent extends PendingMessage {
    private final int value;

    public IntEvent(Session session, int value) {
        super(session);

        // A value of 0 passes and -1 fails. The failure message, labels[2] followed by the value,
        // is built on every call, even when the check passes.
        Assert.greaterOrEqual(value, 0L, labels[2] + value);

        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        return labels[0] + value;
    }

    /**
     * Only an IntEventHandler can receive this event; any other handler type raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((IntEventHandler) handler).handle(this);
    }

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 121;
        }

        return keyChars;
    }

    private static String unscramble(char[] mask) {
        int i = 0;

        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 50;
                    break;
                case 1:
                    mask[i] ^= 49;
                    break;
                case 2:
                    mask[i] ^= 15;
                    break;
                case 3:
                    mask[i] ^= 79;
                    break;
                default:
                    mask[i] ^= 121;
            }
        }

        return (new String(mask)).intern();
    }

    /**
     * All three labels are computed once, at class initialisation, before any constructor uses
     * labels[2].
     */
    private static final String[] labels = new String[] { unscramble(toKeyChars("")), unscramble(toKeyChars("")), unscramble(toKeyChars("")) };
}
