/*
 * Session event without parameters. Its name is a single decoded constant, its parameter text is
 * empty, and accept dispatches it to a Lifecycle handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NoParamEvent3 extends PendingMessage {

    /**
     * Decoded once at class load through decodeChars and then decodeString.
     */
    private static final String name = decodeString(decodeChars(""));

    public NoParamEvent3(Session session) {
        super(session);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        // Returns an empty string rather than null.
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Lifecycle) handler).handle(this);
    }

    // Applies the single-character key to one-character strings
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ '>'));
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-step key
    private static String decodeString(char[] chars) {
        int end = chars.length;
        char[] array = chars;

        for (int i = 0; i < (end = end); i++) {
            array[i] = ((char) (chars[i] ^ decodeShift(i)));
        }
        return new String(array).intern();
    }

    /**
     * Five-step cycle; for example, index 7 gives 7 % 5 = 2 and uses 5.
     */
    private static int decodeShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 53;
            case 1:
                return 83;
            case 2:
                return 5;
            case 3:
                return 32;
        }
        return 62;
    }

}
