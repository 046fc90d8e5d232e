/*
 * Carries a raw byte array as a session event. The constructor ties it to a session through
 * PendingMessage, getName and getParametersString return fixed label text plus the inherited id,
 * and accept hands the event to a ByteArrayEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class ByteArrayEvent extends PendingMessage {
    private final byte[] data;

    public ByteArrayEvent(Session session, byte[] data) {
        super(session);

        // The array reference is stored as given, with no copy and no null check, so later changes
        // by the caller show through getData.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        return labels[0] + id;
    }

    /**
     * The cast means only a ByteArrayEventHandler can receive this event; any other handler type
     * raises ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ByteArrayEventHandler) handler).handle(this);
    }

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 26;
        }

        return keyChars;
    }

    /**
     * XORs each char in place with one of five constants, chosen by the char's index modulo 5,
     * then interns the result.
     */
    private static String unscramble(char[] mask) {
        int i = 0;

        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 63;
                    break;
                case 1:
                    mask[i] ^= 115;
                    break;
                case 2:
                    mask[i] ^= 43;
                    break;
                case 3:
                    mask[i] ^= 87;
                    break;
                default:
                    mask[i] ^= 26;
            }
        }

        return (new String(mask)).intern();
    }

    /**
     * Both labels are built once, at class initialisation, by passing each literal through
     * toKeyChars and then unscramble.
     */
    private static final String[] labels = new String[] { unscramble(toKeyChars("")), unscramble(toKeyChars("")) };
}
