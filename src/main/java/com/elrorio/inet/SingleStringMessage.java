/*
 * Pending message carrying a single text that must pass Assert.isValidString. It keeps the String
 * itself, so no charset is involved, and accept routes it to a SingleEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class SingleStringMessage extends PendingMessage {
    private final String text;

    /**
     * The text is validated before it is stored, so a failing value leaves no message built.
     */
    public SingleStringMessage(Session session, String text) {
        super(session);
        Assert.isValidString(text);
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * Only the label and the text appear; the message id is not included.
     */
    @Override
    public String getParametersString() {
        return strings[1] + this.text;
    }

    /**
     * Handlers passed here must be SingleEventHandler instances, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SingleEventHandler) handler).handle(this);
    }
    /**
     * A one-character input gets an extra XOR with 0x69 before decodeString.
     */
    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x69);
        }

        return chars;
    }
    // Reverses the XOR masking of the string constants.
    private static String decodeString(char[] chars) {
        // Works in place with the key chosen by i % 5, where positions 0 and 1 share the same key,
        // and interns the result.
        int length = chars.length;
        char[] result = chars;

        for (int i = 0; length > i; ++i) {
            int key;
            char[] container = result;
            int index = i;
            char currentChar = container[index];
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 105;
            }

            container[index] = (char) (currentChar ^ key);
        }

        return (new String(result)).intern();
    }
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

}
