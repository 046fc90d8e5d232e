/*
 * Immutable pending message that carries one string value, checked by Assert.isValidString at
 * construction. Its name and parameter text come from a two-entry label table, and accept
 * dispatches it to a ShellRequestHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ShellRequest extends PendingMessage {

    /**
     * Entry 1 is the name and entry 0 is the prefix used in getParametersString.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    private final String value;

    public ShellRequest(Session session, String value) {
        super(session);
        Assert.isValidString(value);

        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0] + value;
    }


    /**
     * The handler must be a ShellRequestHandler, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ShellRequestHandler) handler).handle(this);
    }

    /**
     * Only a one-character input is XORed here, with 0x71.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) chars[0] ^= 0x71;

        return chars;
    }

    /**
     * The key cycles by position mod 5 through 78, 77, 44, 75 and 113, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, max = chars.length; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
