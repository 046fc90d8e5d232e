package com.elrorio;

public class IntValue {
    // instance data
    private int value;

    private static final String prefix = decodeString(prepareKey(""));

    public IntValue(int value) {
        this.value = value;
    }

    /**
     * @return value
     */
    public int getValue() {
        return value;
    }

    /**
     * @return string representation
     */
    @Override
    public String toString() {
        return prefix + value;
    }

    private static char[] prepareKey(String key)
    {
        char[] cipherKey = key.toCharArray();
        if (cipherKey.length == 1) cipherKey[0] = (char) (cipherKey[0] ^ 79);
        return cipherKey;
    }

    // XORs each character with a repeating five-character key
    private static String decodeString(char[] src)
    {
        char ch;
        char[] dst = src;
        int i = 0, length = dst.length;
        while (i < length) {
          ch = dst[i];
          dst[i] = (char) (ch ^ "\u0019\u001f\u000b~O".charAt(i % 5));
          i++;
        }
        return new String(dst).intern();
    }

}
