/*
 * Defines a message that carries one byte array and an explicit id, which is passed to the
 * PendingMessage constructor. Its parameter string is the id followed by the hex form of the data.
 * accept hands the event to a BinaryEvent2Handler.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryEvent2 extends PendingMessage {
    private final byte[] data;

    private static final String[] strings;
    static {
        String[] temp = new String[3];
        temp[0] = xorDecode(xorChars(""));
        temp[1] = xorDecode(xorChars(""));
        temp[2] = xorDecode(xorChars(""));
        strings = temp;
    }

    /**
     * Unlike the other events here, this constructor passes the id to the superclass. The data
     * array is checked for null and stored by reference.
     */
    public BinaryEvent2(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Creates a new HexFormat on each call. strings[1] comes before the id and strings[0]
        // separates the id from the hex.
        return strings[1] + id + strings[0] + new HexFormat().format(data);
    }

    /**
     * The cast requires a BinaryEvent2Handler; any other handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((BinaryEvent2Handler)handler).handle(this);
    }


    /**
     * Changes only a one-character input, by XOR with 78.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 78);
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a position-based mask that repeats every five characters,
     * then interns the result.
     */
    private static String xorDecode(char[] chars) {
        char mask;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                        mask = ']';
                    break;
                case 1:
                        mask = 'e';
                    break;
                case 2:
                        mask = 'g';
                    break;
                case 3:
                        mask = 'C';
                    break;
                default:
                        mask = 'N';
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
