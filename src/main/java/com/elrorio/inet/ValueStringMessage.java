/*
 * Pending message carrying one argument string that must pass Assert.isValidString, rendered after
 * a label and dispatched to a ValueEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueStringMessage extends PendingMessage {
    private final String argument;

    /**
     * The argument is checked before the field is set.
     */
    public ValueStringMessage(Session session, String argument) {
        super(session);
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return this.argument;
    }

    /**
     * The name is strings[1] and the parameter label strings[0], the reverse of the index order
     * the other single-string message uses.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * The output carries only the label and the argument, not the message id.
     */
    @Override
    public String getParametersString() {
        return strings[0] + this.argument;
    }

    /**
     * Handlers passed here must be ValueEventHandler instances, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ValueEventHandler) handler).handle(this);
    }

    /**
     * One-character inputs are XORed with 9 first.
     */
    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 9);
        }

        return chars;
    }
    // Reverses the XOR masking of the string constants.
    private static String decodeString(char[] chars) {
        // Five-key cycle over the array in place; index 5 reuses the key of index 0, and the
        // result is interned.
        int length = chars.length;
        char[] result = chars;

        for (int i = 0; length > i; ++i) {
            int key;
            char[] container = result;
            int index = i;
            char currentChar = container[index];
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 9;
            }

            container[index] = (char) (currentChar ^ key);
        }

        return (new String(result)).intern();
    }
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };


}
