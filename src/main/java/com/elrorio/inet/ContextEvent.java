/*
 * Session event whose only data is the inherited id. Its name and parameter label come from
 * XOR-decoded constants, and accept hands it to a ContextEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class ContextEvent extends PendingMessage {

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public ContextEvent(Session session) {
        super(session);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // id is the field inherited from PendingMessage, shown after the label strings[1].
        return strings[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ContextEventHandler) handler).handle(this);
    }

    // Applies the single-character key to one-character strings
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 'o'));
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
     * Cycles through five values; for example, index 6 gives 6 % 5 = 1 and uses 102.
     */
    private static int decodeShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 24;
            case 1:
                return 102;
            case 2:
                return 4;
            case 3:
                return 32;
        }
        return 111;
    }

}
