/*
 * Event holding one int count under a fixed message number of 0. Its name and parameter text come
 * from decoded constants. createItems returns null and accept does nothing, so no handler is ever
 * called for it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.List;

public class IntParamEvent extends ByteCommandBase {

    private final int count;

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public IntParamEvent(Session session, int count) {
        // The message number is always 0L here, unlike events whose number is supplied by the
        // caller.
        super(session, 0L);
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Shows the inherited id and the count after the labels strings[0] and strings[1].
        return strings[0] + id + strings[1] + this.count;
    }

    protected List createItems() {
        // Returns null rather than a list, so any caller has to handle null.
        return null;
    }

    @Override
    protected void accept(EventHandler handler) {
    }

    // Applies the single-character key to one-character strings
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 'a'));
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
     * Five-step cycle; for example, index 3 uses 2, and index 4 falls through to 97.
     */
    private static int decodeShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 18;
            case 1:
                return 15;
            case 2:
                return 74;
            case 3:
                return 2;
        }
        return 97;
    }

}
