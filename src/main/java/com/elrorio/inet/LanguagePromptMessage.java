/*
 * Record of type 60 holding a prompt and a language tag. readFrom reads two byte blocks through
 * BinaryIo and turns them into strings using the charset names strings[0] and strings[1]. writeTo
 * encodes the fields with those same two charsets after the superclass output, so reading and
 * writing use the same field order and encodings. toString joins both fields between fixed labels.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LanguagePromptMessage extends ByteRecordBase {

    /**
     * Equals the 60 passed to super in the constructor.
     */
    public static final int typeCode2 = 60;
    private final String prompt;
    private final String languageTag;

    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };

    public static LanguagePromptMessage readFrom(InputStream input) throws IOException {
        Assert.notNull(input);

        // The prompt comes before the tag. The String(byte[], String) constructor throws
        // UnsupportedEncodingException, an IOException, if a charset name is not known.
        String prompt = new String(BinaryIo.readBytes(input), strings[0]);
        String languageTag = new String(BinaryIo.readBytes(input), strings[1]);

        return new LanguagePromptMessage(prompt, languageTag);
    }

    public LanguagePromptMessage(String prompt, String languageTag) {
        super(60);
        // Both fields must be non-null; parsed records are checked the same way because readFrom
        // goes through this constructor.
        Assert.notNull(prompt);
        Assert.notNull(languageTag);

        this.prompt = prompt;
        this.languageTag = languageTag;
    }

    public String getPromt() {
        return this.prompt;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);

        // getBytes(String) likewise throws UnsupportedEncodingException for an unknown charset
        // name.
        BinaryIo.writeBytes(this.prompt.getBytes(strings[0]), output);
        BinaryIo.writeBytes(this.languageTag.getBytes(strings[1]), output);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // strings[4] comes first, then label 3 with the prompt and label 2 with the tag.
        buffer.append(strings[4]);
        buffer.append(strings[3]).append(this.prompt);
        buffer.append(strings[2]).append(this.languageTag).append("");

        return buffer.toString();
    }

    // Applies the single-character key to one-character strings
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 'S'));
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-step key
    private static String xorDecode(char[] chars) {
        int end = chars.length;
        char[] array = chars;

        for (int i = 0; i < (end = end); i++) {
            array[i] = ((char) (chars[i] ^ xorKey(i)));
        }
        return new String(array).intern();
    }

    /**
     * Five-step cycle; for example, index 5 gives 5 % 5 = 0 and uses 33.
     */
    private static int xorKey(int idx) {
        switch (idx % 5) {
            case 0:
                return 33;
            case 1:
                return 26;
            case 2:
                return 12;
            case 3:
                return 120;
        }
        return 83;
    }

}
