package com.elrorio.inet.client;

public class Token2 extends ProtocolException {
    private String value;
    private static final String[] PARTS = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public Token2(String value) {
        super(PARTS[0] + value + PARTS[1]);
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
                    key = '\035';
                    break;
                case 1:
                    key = '~';
                    break;
                case 2:
                    key = 'x';
                    break;
                case 3:
                    key = '!';
                    break;
                default:
                    key = 25;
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
        int mask = 25;    // char xor mask
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }

}
