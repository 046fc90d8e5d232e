package com.elrorio;

public class StringPair {
    // instance data
    private String key;
    private String value;

    private static final String[] decoded = {decodeString(prepareKey("")),decodeString(prepareKey(""))};

    public StringPair(String key, String value) {
        this.key = PathUtils.normalizeSlashes(key);
        this.value = PathUtils.normalizeSlashes(value);
    }

    /**
     * @return key
     */
    public String getKey() {
        return key;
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
        return decoded[1] + key + decoded[0] + value;
    }

    private static char[] prepareKey(String key)
    {
        char[] cipherKey = key.toCharArray();
        if (cipherKey.length == 1) cipherKey[0] = (char) (cipherKey[0] ^ 3);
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
          dst[i] = (char) (ch ^ "\u0017Y5A\u0003".charAt(i % 5));
          i++;
        }
        return new String(dst).intern();
    }

}
