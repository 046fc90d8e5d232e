package com.elrorio.inet.client;

public class PrefixedString extends ProtocolException {
    private String value;
    private static final String PREFIX = xorDecode(toXorChars(""));

    public PrefixedString(String value) {
        super(PREFIX + value);
        this.value = value;
    }

    public String getValue() {
        return value;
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
                    key = 29;
                    break;
                case 1:
                    key = '\f';
                    break;
                case 2:
                    key = '9';
                    break;
                case 3:
                    key = '7';
                    break;
                default:
                    key = 'a';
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
        int mask = 97;    // char xor mask
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }

}
