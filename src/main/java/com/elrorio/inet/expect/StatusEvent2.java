/*
 * Carries a status message and an integer code alongside the event source, as an EventObject for
 * listener dispatch. Both values are set once in the constructor and only read afterwards.
 * toString joins them with two label strings that the static initializer builds once, when the
 * class loads, through toChars and then decodeString.
 */
package com.elrorio.inet.expect;

import java.util.EventObject;

public class StatusEvent2 extends EventObject
{
    private String message;
    private int code;
    private static final String[] strings;
    
    /**
     * EventObject rejects a null source with IllegalArgumentException; the message and code are
     * stored without checks.
     */
    public StatusEvent2(final Object source, final String message, final int code) {
        super(source);
        this.message = message;
        this.code = code;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public int getCode() {
        return this.code;
    }
    
    @Override
    public String toString() {
        // The order is the reverse of the array: strings[1] labels the message and strings[0]
        // labels the code.
        return StatusEvent2.strings[1] + this.message + StatusEvent2.strings[0] + this.code;
    }
    
    static {
        strings = new String[] { decodeString(toChars("")), decodeString(toChars("")) };
    }
    
    private static char[] toChars(final String s) {
        final char[] array = s.toCharArray();
        // A one-character input alone is XORed with 'R' here before decodeString masks it with its
        // own key.
        if (array.length == 1) {
            final int n = 0;
            array[n] ^= 'R';
        }
        return array;
    }
    
    // Removes the rotating XOR mask from an embedded string.
    private static String decodeString(final char[] array) {
        for (int n = 0; n < array.length; ++n) {
            final int key;
            // Key for index n is picked by n % 5, so index 7 uses 58 and index 9 uses 82.
            switch (n % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 82;
                    break;
            }
            array[n] = (char) (array[n] ^ key);
        }
        return new String(array).intern();
    }
}
