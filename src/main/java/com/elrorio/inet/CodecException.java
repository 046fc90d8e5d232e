/*
 * Defines an IOException for codec failures, with a constructor that turns another exception into
 * a message built from two static text pieces.
 */
package com.elrorio.inet;

import java.io.IOException;

public class CodecException extends IOException {

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    public CodecException() {
    }

    public CodecException(String message) {
        super(message);
    }

    public CodecException(Exception e) {
        // Message order is strings[1], the wrapped class name, strings[0], then getMessage(). A
        // null message is appended as the text null by string concatenation.
        this(strings[1] + e.getClass().getName()
                + strings[0] + e.getMessage());
    }

    /**
     * Only a one-char input is XORed with 0x23 first; other lengths are returned as is.
     */
    private static char[] prepareChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x23);
        }
        return chars;
    }

    /**
     * Keys 66, 28, 92, 114, 35 are chosen by index mod 5, so index 4 uses 35 and index 5 uses 66
     * again.
     */
    private static String decodeString(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 66;
                    break;
                case 1:
                    x = 28;
                    break;
                case 2:
                    x = 92;
                    break;
                case 3:
                    x = 114;
                    break;
                default:
                    x = 35;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
