/*
 * A pending message with no parameters: getName returns a label decoded once at class load,
 * getParametersString always returns an empty string, and accept hands the message to a
 * RequestVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class EmptyParamsRequest extends PendingMessage {

    private static final String label = xorDecode(xorChars(""));

    public EmptyParamsRequest(Session session) {
        super(session);
    }

    @Override
    public String getName() { return label; }
    @Override
    public String getParametersString() { return ""; }

    /**
     * The handler is cast to RequestVisitor, so a handler of any other type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((RequestVisitor)eventHandler).visit(this);
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= 'O'; }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions, then interns the string.
     */
    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = 11; break;
                case 1: c = 110; break;
                case 2: c = 110; break;
                case 3: c = 61; break;
                default: c = 79;
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }

}
