package com.elrorio;

public class NamedTimestamp {
    // instance data
    private String key;
    private String value;
    private long timestamp;

    private static final String[] encoded = {decodeString(prepareKey("")),decodeString(prepareKey("")),decodeString(prepareKey(""))};

    public NamedTimestamp(String key, String value, long timestamp) {
        this.key = PathUtils.normalizeSlashes(key);
        this.value = PathUtils.normalizeSlashes(value);
        this.timestamp = timestamp;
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
     * @return timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return string representation
     */
    @Override
    public String toString() {
        return encoded[2] + key + encoded[1] + value + encoded[0] + timestamp;
    }

    private static char[] prepareKey(String key)
    {
        char[] cipherKey = key.toCharArray();
        if (cipherKey.length == 1) cipherKey[0] = (char) (cipherKey[0] ^ 118);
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
          dst[i] = (char) (ch ^ "}\u001c\u0003Jv".charAt(i % 5));
          i++;
        }
        return new String(dst).intern();
    }

}
