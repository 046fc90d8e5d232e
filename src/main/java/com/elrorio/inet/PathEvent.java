/*
 * A pending session message that carries a path and reports itself to listeners through
 * onFileInfo. Its name and parameter string come from static strings, with the path appended to
 * the parameter prefix. accept casts the handler to PathEventListener, so any handler passed in
 * must implement that interface or a ClassCastException is thrown.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathEvent extends PendingMessage {

    private final String path;

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public PathEvent(final Session session, final String path) {
        super(session);

        // A null path is rejected only after the base class has taken the session.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // For example, for the path /a the result is the strings[0] prefix followed by /a.
        return strings[0] + path;
    }

    @Override
    protected void accept(final EventHandler eventHandler) {
        ((PathEventListener) eventHandler).onFileInfo(this);
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result;
     * decodeChars adds an extra XOR for one-character inputs.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
