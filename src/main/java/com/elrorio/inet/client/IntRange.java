package com.elrorio.inet.client;

/**
 * Protocol exception carrying a pair of integers.
 */
public class IntRange extends ProtocolException {
    private static final String[] DELIMITERS = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    private final int start;
    private final int end;

    public IntRange(int start, int end) {
        super(DELIMITERS[1] + start + DELIMITERS[0] + end);
        this.start = start;
        this.end = end;
    }

    public IntRange(String message, int start, int end) {
        super(message);
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Decodes an embedded string.
     *
     * @param chars encoded chars
     * @return decoded string
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, key, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    key = 'T';
                    break;
                case 1:
                    key = 'H';
                    break;
                case 2:
                    key = '%';
                    break;
                case 3:
                    key = 'l';
                    break;
                default:
                    key = '>';
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    /**
     * Converts an embedded string to chars, masking a single-character string.
     *
     * @param string embedded string
     * @return chars to decode
     */
    private static char[] toXorChars(String string) {
        int mask = 62;    // char xor mask
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }

}
