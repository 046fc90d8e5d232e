/*
 * Checked exception whose message is a fixed prefix, decoded once at class load, followed by the
 * reason; getReason returns the reason alone.
 */
package com.elrorio;

public class TaskException extends Exception {
    private String reason;
    public static int errorCount = 0;

    private static final String prefix = decodeString(prepareKey(""));

    public TaskException(String reason)
    {
        // A null reason is appended as the text "null", but getReason still returns null.
        super(prefix + reason);

        this.reason = reason;
    }

    public String getReason()
    {
        return reason;
    }

    private static char[] prepareKey(String key)
    {
        char[] cipherKey = key.toCharArray();
        // Only a one-character key is XORed with 26; other lengths pass through.
        if (cipherKey.length == 1) cipherKey[0] = (char) (cipherKey[0] ^ 26);
        return cipherKey;
    }

    // XORs each character with a repeating five-character key
    private static String decodeString(char[] src)
    {
        char ch;
        // The input array is decoded in place and the result interned.
        char[] dst = src;
        int i = 0, length = dst.length;
        while (i < length) {
          ch = dst[i];
          dst[i] = (char) (ch ^ "&\\K{\u001a".charAt(i % 5));
          i++;
        }
        return new String(dst).intern();
    }

}
