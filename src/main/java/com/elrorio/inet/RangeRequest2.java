/*
 * Defines a FileDataCommand whose name bytes are fixed. NAME is encoded by StringTools with a
 * charset from the same helpers, once at class load, and every instance shares the result. The
 * constructor forwards the id, offset and length, and accept hands the command to a Startable.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class RangeRequest2 extends FileDataCommand {
    public static final String NAME = xorDecode(xorChars(("")));
    /**
     * Must stay below NAME: static fields initialize in source order, so swapping them would pass
     * a null NAME to encode.
     */
    public static final byte[] NAME_BYTES = StringTools.encode(NAME, xorDecode(xorChars(("")))); 

    public RangeRequest2(Session session, long id, long offset, long len) {
        super(session, NAME_BYTES, id, offset, len);
    }

    /**
     * The cast requires a Startable handler; any other handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Startable)handler).handle(this);
    }


    /**
     * Changes only a one-character input, by XOR with 96.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 96);
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a mask picked by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        char mask;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                        mask = 'Y';
                    break;
                case 1:
                        mask = 'w';
                    break;
                case 2:
                        mask = '\f';
                    break;
                case 3:
                        mask = 'c';
                    break;
                default:
                        mask = '`';
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
