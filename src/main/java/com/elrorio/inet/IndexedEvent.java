/*
 * A command event built on ByteCommandBase from a session and a command id that also carries an
 * int index. getParametersString renders the inherited id and the index between fixed labels, and
 * accept hands the event to an IndexedEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class IndexedEvent extends ByteCommandBase {
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;

    private final int index;

    public IndexedEvent(Session session, long commandId, int index) {
        super(session, commandId);

        // The index is stored as given; the constructor checks neither its sign nor its range.
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // Concatenates labels[2], id, labels[1] and index in that order. With id 7 and index 3 the
        // result is labels[2] + "7" + labels[1] + "3".
        return labels[2] + id + labels[1] + index;
    }

    /**
     * Only an IndexedEventHandler2 can receive this event; any other handler type raises
     * ClassCastException at the cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((IndexedEventHandler2) handler).handle(this);
    }

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 98;
        }

        return keyChars;
    }

    /**
     * Each char is XORed in place with a constant chosen by its position modulo 5, and the
     * resulting string is interned.
     */
    private static String unscramble(char[] mask) {
        int i = 0;

        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 52;
                    break;
                case 1:
                    mask[i] ^= 102;
                    break;
                case 2:
                    mask[i] ^= 5;
                    break;
                case 3:
                    mask[i] ^= 58;
                    break;
                default:
                    mask[i] ^= 98;
            }
        }

        return (new String(mask)).intern();
    }

    private static final String[] labels = new String[] { unscramble(toKeyChars("")), unscramble(toKeyChars("")), unscramble(toKeyChars("")) };
}
