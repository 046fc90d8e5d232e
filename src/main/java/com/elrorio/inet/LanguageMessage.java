/*
 * Holds a banner text and its language tag as immutable strings under message number 53. readFrom
 * does not read the message number, so the caller must already have consumed it; it then reads two
 * length-prefixed byte strings through BinaryIo and decodes each with a charset name from the
 * strings table. writeTo writes the header through the base class and then encodes the two strings
 * with the same charset names in the same order, so a written message can be read back by
 * readFrom.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SSH_MSG_USERAUTH_BANNER packet.
 */
public final class LanguageMessage extends ByteRecordBase {

    public static final int messageCode = 53;
    private static final String[] strings = new String[5];

    public static LanguageMessage readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        // The charset is named by string, so an unknown name raises UnsupportedEncodingException,
        // an IOException, here and in writeTo.
        String message = new String(BinaryIo.readBytes(inputStream), strings[3]);
        String languageTag = new String(BinaryIo.readBytes(inputStream), strings[4]);
        return new LanguageMessage(message, languageTag);
    }

    private final String message;
    private final String languageTag;

    /**
     * Both values must be non-null; empty strings are accepted.
     */
    public LanguageMessage(String message, String languageTag) {
        super(messageCode);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // The header has to come before the two strings, matching what readFrom expects after the
        // message number.
        super.writeTo(outputStream);
        BinaryIo.writeBytes(message.getBytes(strings[3]), outputStream);
        BinaryIo.writeBytes(languageTag.getBytes(strings[4]), outputStream);
    }

    @Override
    public String toString() {
        // Labels from the strings table, each followed by a field value.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        buffer.append(strings[2]).append(message);
        buffer.append(strings[0]).append(languageTag).append("");
        return buffer.toString();
    }

    /**
     * Only a single-character input is pre-XORed with 0x69.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /**
     * Same five-step XOR cycle as the other classes, with this class's own keys.
     */
    private static String xorDecode(char[] array) {
        for (int i = 0, n = array.length; i < n; i++) {
            char decoded;
            char c = array[i];
            switch (i % 5) {
                case 0:
                    decoded = (char) (c ^ 0x37);
                    break;
                case 1:
                    decoded = (char) (c ^ 0x63);
                    break;
                case 2:
                    decoded = (char) (c ^ 0x72);
                    break;
                case 3:
                    decoded = (char) (c ^ 0x4d);
                    break;
                default:
                    decoded = (char) (c ^ 0x69);
                    break;
            }
            array[i] = decoded;
        }
        return new String(array).intern();
    }

    static {
        strings[0] = xorDecode(xorChars(""));
        strings[1] = xorDecode(xorChars(""));
        strings[2] = xorDecode(xorChars(""));
        strings[3] = xorDecode(xorChars(""));
        strings[4] = xorDecode(xorChars(""));
    }
}
