/*
 * Serves as the base for messages that carry three byte arrays. Each array can be read raw or
 * decoded to text with the one charset in strings[4]. getParametersString joins the id and the
 * three texts with separators from the strings table, and accept hands the event to a
 * TripleEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public abstract class AbstractTripleEvent extends PendingMessage {
    private final byte[] first;
    private final byte[] second;
    private final byte[] third;
    /**
     * Filled once in the static block. getParametersString uses indices 0 to 3 as separators,
     * index 4 is the charset for all three text getters, and index 5 is the event name.
     */
    private static final String[] strings;
    static {
        String[] temp = new String[6];
        temp[0] = xorDecode(xorChars(("")));
        temp[1] = xorDecode(xorChars(("")));
        temp[2] = xorDecode(xorChars(("")));
        temp[3] = xorDecode(xorChars(("")));
        temp[4] = xorDecode(xorChars(("")));
        temp[5] = xorDecode(xorChars(("")));
        strings = temp;
    }

    /**
     * Each array is checked for null before it is assigned. The arrays are stored by reference,
     * and the getters return that same reference, so changes to a returned array change this
     * event.
     */
    protected AbstractTripleEvent(Session session, byte[] first, byte[] second, byte[] third) {
        super(session);
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
        Assert.notNull(third);
        this.third = third;
    }

    public byte[] getFirstBytes() {
        return first;
    }

    /**
     * Decodes again on every call, because the text is never cached.
     */
    public String getFirstText() {
        return StringTools.decode(first, strings[4]);
    }

    public byte[] getSecondBytes() {
        return second;
    }

    public String getSecondText() {
        return StringTools.decode(second, strings[4]);
    }

    public byte[] getThirdBytes() {
        return third;
    }

    public String getThirdText() {
        return StringTools.decode(third, strings[4]);
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        // The separators are not used in index order: the layout is strings[0], id, strings[2],
        // first, strings[3], second, strings[1], third.
        return strings[0] + id + strings[2] + getFirstText() + strings[3] + getSecondText() + strings[1] + getThirdText();
    }

    /**
     * The cast assumes the handler implements TripleEventHandler; any other handler throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TripleEventHandler)handler).handle(this);
    }


    /**
     * Changes only a one-character input, by XOR with 117.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 117);
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a mask chosen by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        char mask;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                        mask = '4';
                    break;
                case 1:
                        mask = 'r';
                    break;
                case 2:
                        mask = '\f';
                    break;
                case 3:
                        mask = '\u001D';
                    break;
                default:
                        mask = 'u';
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
