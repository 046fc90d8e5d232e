package com.elrorio;

public class NamedValue {
    // instance data
    private String value;

    private static final String prefix;

    public NamedValue(String value) {
        this.value = PathUtils.normalizeSlashes(value);
    }

    /**
     * @return value
     */
    public String getValue() {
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
        if (cipherKey.length == 1) cipherKey[0] = (char) (cipherKey[0] ^ 30);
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
          dst[i] = (char) (ch ^ "\u0003\u0002M \u001e".charAt(i % 5));
          i++;
        }
        return new String(dst).intern();
    }

    static {
        prefix = decodeString(prepareKey(""));
    }
}
