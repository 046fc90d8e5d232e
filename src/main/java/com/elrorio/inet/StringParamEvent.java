/*
 * Session event carrying one string argument that must pass Assert.isValidString. Its name and
 * parameter label come from decoded constants, and accept dispatches it to a StringParamHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParamEvent extends PendingMessage {

    private final String argument;

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public StringParamEvent(Session session, String argument) {
        super(session);
        // The argument is checked before it is stored; what counts as valid is decided by
        // Assert.isValidString.
        Assert.isValidString(argument);

        this.argument = argument;
    }

    public String getArgument() {
        return this.argument;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Shows only the label and the argument; unlike ContextEvent, the id is not included.
        return strings[1] + this.argument;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StringParamHandler) handler).handle(this);
    }

    // Applies the single-character key to one-character strings
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 'P'));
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
     * Five-step cycle; for example, index 0 uses 58 and index 4 uses 80.
     */
    private static int decodeShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 58;
            case 1:
                return 33;
            case 2:
                return 8;
            case 3:
                return 89;
        }
        return 80;
    }

}
