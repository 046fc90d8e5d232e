package com.elrorio.inet.client;

public class StringPair extends ProtocolException {
    private String first;
    private String second;
    private static final String[] PARTS = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public StringPair(String first, String second) {
        super(PARTS[1] + first + PARTS[0] + second);
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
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
                    key = '"';
                    break;
                case 1:
                    key = '\026';
                    break;
                case 2:
                    key = 'H';
                    break;
                case 3:
                    key = '+';
                    break;
                default:
                    key = 'u';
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
        int mask = 117;    // char xor mask
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }

}
