/*
 * Pending message carrying two strings, both required non-null, shown as a labelled pair and
 * dispatched to a PairEventHandler. The values are kept as given, with no encoding step.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringPairMessage extends PendingMessage {
    private final String firstValue;
    private final String secondValue;

    /**
     * Each value is checked just before it is stored, through Assert.notNull rather than the
     * isValidString check the single-value messages use.
     */
    public StringPairMessage(Session session, String firstValue, String secondValue) {
        super(session);
        Assert.notNull(firstValue);
        this.firstValue = firstValue;
        Assert.notNull(secondValue);
        this.secondValue = secondValue;
    }

    public String getFirstValue() {
        return this.firstValue;
    }

    public String getSecondValue() {
        return this.secondValue;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * The output is strings[1], the first value, strings[2], then the second value; the id is not
     * included.
     */
    @Override
    public String getParametersString() {
        return strings[1] + this.firstValue + strings[2] + this.secondValue;
    }

    /**
     * Handlers passed here must be PairEventHandler instances; any other kind fails the cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((PairEventHandler) handler).handle(this);
    }
    /**
     * The extra XOR with 3 applies only to one-character inputs.
     */
    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }
    // Reverses the XOR masking of the string constants.
    private static String decodeString(char[] chars) {
        // Decodes in place with the key for i % 5 and interns, so each constant is one shared
        // String.
        int length = chars.length;
        char[] result = chars;

        for (int i = 0; length > i; ++i) {
            int key;
            char[] container = result;
            int index = i;
            char currentChar = container[index];
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 3;
            }

            container[index] = (char) (currentChar ^ key);
        }

        return (new String(result)).intern();
    }
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
}
