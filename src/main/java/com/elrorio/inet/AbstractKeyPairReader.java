/*
 * Turns the bytes of a text key file into a KeyPair. parseKeyFile decodes the bytes with ENCODING,
 * splitKeyLines strips the framing lines and joins continued lines, and parseHeaders moves the
 * leading header lines into a map. The remaining lines are concatenated, Base64-decoded and read
 * as two ints, a key type, an encryption type and the key bytes. loadKeyPair then runs encrypt
 * with this reader's CipherRegistry and a PassphraseKey when the value is customized, and hands
 * the result to the subclass's buildKeyPair. Subclasses supply only buildKeyPair and getKeyType.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractKeyPairReader implements KeyPairReader {
    /** A counter the obfuscator left, read in dead-branch checks. */
    static int counter;

    private static final String HEADER_PREFIX;
    private static final String FOOTER_PREFIX;
    private static final String EMPTY_TAG = "";
    private static final String EMPTY_LABEL = "";
    private static final String ENCODING;
    private final Base64 base64;
    private final CipherRegistry log;
    public static int flags = 0;

    /**
     * Each reader owns its own Base64 decoder and CipherRegistry; the registry gets one entry here
     * and is the one loadKeyPair passes to encrypt.
     */
    protected AbstractKeyPairReader() {
        this.base64 = new Base64();
        this.log = new CipherRegistry();
        this.log.register(strings[1], strings[2], 24);
    }

    /**
     * Both arguments are checked before parsing, so a null passphrase is rejected even for a file
     * that needs none. Parse failures leave as the unchecked IllegalArgumentException from
     * parseKeyFile, while IOException and GeneralSecurityException from the later steps are
     * rewrapped as KeyFormatException carrying only the message.
     */
    public KeyPair loadKeyPair(byte[] keyFileData, String passphrase) throws KeyFormatException {
        Assert.notNull(keyFileData);
        Assert.notNull(passphrase);
        EncryptedValue encryptedValue = this.parseKeyFile(keyFileData);

        try {
            // Only a customized value goes through encrypt with the passphrase; otherwise the
            // parsed value reaches buildKeyPair unchanged and the passphrase plays no part.
            if (encryptedValue.isCustomized()) {
                PassphraseKey key = new PassphraseKey(passphrase);
                encryptedValue = encryptedValue.encrypt(this.log, key);
            }

            KeyPairSpec keyPairSpec = this.buildKeyPair(encryptedValue);
            return keyPairSpec.generateKeyPair();
        } catch (IOException e) {
            throw new KeyFormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new KeyFormatException(e.getMessage());
        }
    }

    /**
     * An IOException thrown here is turned into a KeyFormatException by loadKeyPair.
     */
    protected abstract KeyPairSpec buildKeyPair(EncryptedValue value) throws IOException;

    /**
     * parseKeyFile upper-cases the key type read from the file and requires it to contain this
     * value, so a result holding lower-case letters will not match.
     */
    protected abstract String getKeyType();

    /**
     * Every exception, including the Assert checks here and in splitKeyLines, is caught and
     * replaced by the same IllegalArgumentException, so callers cannot tell a bad frame from a
     * wrong key type or truncated data.
     */
    private EncryptedValue parseKeyFile(byte[] keyFileData) {
        int flagsValue = flags;
        try {
            String[] lines = this.splitKeyLines(new String(keyFileData, ENCODING));
            Map headers = new HashMap();
            // The returned index is the first line that is not a header, where the Base64 body
            // starts.
            int lineIndex = this.parseHeaders(lines, headers);
            StringBuffer body = new StringBuffer();

            while(lineIndex < lines.length) {
                body.append(lines[lineIndex]);
                ++lineIndex;
                if (flagsValue != 0) {
                    break;
                }
            }

            // The body lines are joined without separators before decoding, so the line breaks of
            // the file have no effect on the decoded bytes.
            byte[] decoded = this.base64.decode(body.toString().toCharArray());
            DataReader2 reader = new DataReader2(new ByteArrayInputStream(decoded));
            // The two leading ints are read only to advance the stream; their values are
            // discarded.
            reader.readInt();
            reader.readInt();
            String keyType = reader.readString();
            // For a file type of abc-key and getKeyType returning ABC, the check passes because
            // ABC-KEY contains ABC.
            Assert.isTrue(keyType.toUpperCase().indexOf(this.getKeyType()) != -1, strings[0]);
            String encryptionType = reader.readString();
            byte[] keyData = reader.readBytes();
            return new EncryptedValue(keyType, encryptionType, headers, keyData);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[0]);
        }
    }


    /**
     * Returns the lines between the framing lines: the first line read must start with
     * HEADER_PREFIX and is dropped, and the last collected line must start with FOOTER_PREFIX and
     * is removed before returning.
     */
    private String[] splitKeyLines(String keyData) throws IOException {
        int flagsValue = flags;
        BufferedReader reader = new BufferedReader(new StringReader(keyData));
        Assert.isTrue(reader.readLine().startsWith(HEADER_PREFIX), strings[0]);
        List lines = new ArrayList();
        String previousLine = null;

        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // A line ending with EMPTY_TAG continues on the next one: the stored previous line is
            // replaced by the two joined, and the joined line becomes previousLine, so a chain of
            // continued lines collapses into one entry.
            if (previousLine != null && previousLine.endsWith(EMPTY_TAG)) {
                lines.remove(lines.size() - 1);
                line = previousLine + line;
            }

            lines.add(line);
            previousLine = line;
            if (flagsValue != 0) {
                break;
            }
        }

        // The footer test runs on the last entry after joining, so a footer that followed a
        // continued line is tested as part of the joined text.
        Assert.isTrue(((String) lines.remove(lines.size() - 1)).startsWith(FOOTER_PREFIX), strings[0]);
        return (String[]) lines.toArray(new String[lines.size()]);
    }


    /**
     * Consumes leading lines that contain the separator, storing the trimmed text before it as key
     * and the trimmed text after it as value, and returns the index of the first line without one.
     * For a 10-character line with the separator at index 4, the key is characters 0 to 3 and the
     * value characters 5 to 9; with the separator at index 9, the last character, the value is
     * EMPTY_LABEL. A repeated key keeps the later value.
     */
    private int parseHeaders(String[] lines, Map headers) {
        Object headerSeparator = this.EMPTY_TAG;
        int lineIndex = 0;
        String line = lines[lineIndex];
        int separatorIndex = line.indexOf((String) headerSeparator);

        while (lineIndex < lines.length && separatorIndex >= 0) {
            headers.put(lines[lineIndex].substring(0, separatorIndex).trim(), separatorIndex < lines[lineIndex].length() - 1 ? lines[lineIndex].substring(separatorIndex + 1).trim() : this.EMPTY_LABEL);
            ++lineIndex;
            line = lines[lineIndex];
            separatorIndex = line.indexOf((String) headerSeparator);
            if (this.flags != 0) {
                break;
            }
        }

        return lineIndex;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if (that == null) {
            return false;
        } else {
            return this.getClass().equals(that.getClass());
        }
    }
    /**
     * Only a one-character input gets this extra XOR; longer inputs pass through unchanged to
     * decodeString.
     */
    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 55);
        }

        return chars;
    }
    // Reverses the XOR masking of the string constants.
    private static String decodeString(char[] chars) {
        // The array is changed in place and the key repeats every five positions, so position 5
        // uses the same key as position 0; the result is interned.
        int length = chars.length;
        char[] result = chars;

        for(int i = 0; length > i; ++i) {
            int key;
            char[] container = result;
            int index = i;
            char currentChar = container[index];
            switch(i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 55;
            }

            container[index] = (char)(currentChar ^ key);
        }

        return (new String(result)).intern();
    }
    static {
        // Static initializers run in textual order, so these constants are set before the strings
        // array below, and both are complete before any constructor reads strings.
        HEADER_PREFIX = decodeString(decodeChars(""));
        ENCODING = decodeString(decodeChars(""));
        FOOTER_PREFIX = decodeString(decodeChars(""));
    }
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
}
