/*
 * Event raised on a Session that has no parameters and is dispatched to a NoParamEventHandler. Its
 * name is a class constant and its parameter string is empty.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NoParamEvent2 extends PendingMessage {
    public NoParamEvent2(Session source) {
        super(source);
    }

    @Override
    public String getName() {
        return text;
    }

    /**
     * Returns an empty string, not null, so callers can concatenate the result without a check.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * A handler that is not a NoParamEventHandler makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NoParamEventHandler) handler).visit(this);
    }

    private static final String text;

    static {
        String pid;
        pid = "";
        text = decodeString(toKeyChars(pid));
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 12;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            s[i] ^= getCipherChar(i);
        }
        return new String(s).intern();
    }

    private static int getCipherChar(int index) {
        switch (index % 5) {
            case 0:
                return '\005';
            case 1:
                return '}';
            case 2:
                return '(';
            case 3:
                return '^';
            default:
                return '\f';
        }
    }
}
