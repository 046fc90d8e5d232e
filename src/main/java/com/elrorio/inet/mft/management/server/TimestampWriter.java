/*
 * Writes the current time in milliseconds to the file named by args[0], stored as an
 * EncryptedLongFile keyed with a class string constant. A RuntimeException is caught and reported
 * on standard output together with the class; an IOException from the write reaches the caller.
 */
package com.elrorio.inet.mft.management.server;

public class TimestampWriter {

    public static void writeTimestamp(String[] args) throws Exception {
        try {
            // args needs at least one element; an empty array throws
            // ArrayIndexOutOfBoundsException, a RuntimeException, which lands in the catch below.
            new EncryptedLongFile(args[0], encodedStrings[0]).write(System.currentTimeMillis());
        } catch (RuntimeException e) {
            System.out.println(encodedStrings[2] + TimestampWriter.class + encodedStrings[1]);
        }
    }

    private static final String[] encodedStrings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        // A one-character input is XORed with 0x70; others are returned unchanged.
        char xorChar = s.toCharArray().length == 1 ? (char) 0x70 : 0;
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= xorChar;
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String xorDecode(char[] source) {
        for (int i = 0, j = source.length; i < j; i++) {
            int mask;
            switch (i % 5) {
                case 0 : mask = 0x5B; break;
                case 1 : mask = 0x14; break;
                case 2 : mask = 0x4A; break;
                case 3 : mask = 0x20; break;
                case 4 : mask = 0x70; break;
                default: mask = 0;
            }
            source[i] = (char) (source[i] ^ mask);
        }
        return new String(source).intern();
    }

}
