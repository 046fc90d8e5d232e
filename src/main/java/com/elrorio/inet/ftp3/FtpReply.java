/*
 * Reads and holds one FTP server reply, made of a three-digit code and its text. read skips a
 * leading blank line, takes the code from the first three characters and the text from the fifth
 * character on. When the fourth character is '-', it keeps reading until a line starts with the
 * same code and a space, and joins the non-empty lines with a separator. Equality and hashing look
 * only at the code, so replies with the same code and different text are equal.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;

public final class FtpReply {

    /**
     * Lower bounds of the reply classes. A code's class is its hundreds digit, so 226 falls under
     * POSITIVE_COMPLETION.
     */
    public static final int POSITIVE_PRELIMINARY = 100;
    public static final int POSITIVE_COMPLETION = 200;
    public static final int POSITIVE_INTERMEDIATE = 300;
    public static final int TRANSIENT_NEGATIVE = 400;
    public static final int PERMANENT_NEGATIVE = 500;
    private static final int CODE_LENGTH = 4;
    private final int code;
    private final String text;
    /**
     * Entry 0 is the separator used to join multi-line text and written after a reply. Entries 1
     * and 2 are the messages for a malformed code and for a missing or short line.
     */
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public static FtpReply read(BufferedReader reader) throws IOException, ProtocolException {
        String line = reader.readLine();
        // Skipping starts only when the first line is blank after trimming. After that only lines
        // that are exactly empty are dropped, so a line of spaces would be parsed as the reply.
        if (line != null && line.trim().equals("")) {
            do {
                line = reader.readLine();
            } while (line != null && line.equals(""));
        }

        // Throws ProtocolException at end of stream (null) or on a line shorter than three
        // characters.
        int code = parseCode(line);
        // "220 Ready" gives the text "Ready". A line of four or fewer characters gives empty text.
        StringBuffer buffer = new StringBuffer(extractText(line));
        // "230-Welcome" has '-' at index 3, so continuation lines follow.
        if (isMultiline(line)) {
            readContinuation(reader, buffer, code);
        }

        return new FtpReply(code, buffer.toString());
    }

    private static boolean isMultiline(String line) {
        return line.length() >= 4 && line.charAt(3) == '-';
    }

    private static void readContinuation(BufferedReader reader, StringBuffer buffer, int code) throws IOException {
        // Code 230 gives the terminator "230 ". Lines such as "230-more" or free text count as
        // continuation.
        String terminator = code + " ";
        Object last = null;
        String line = reader.readLine();

        while(line != null) {
            if (line.startsWith(terminator)) {
                break;
            }

            // Empty continuation lines are dropped. Each kept line is preceded by the separator,
            // so the text never ends with one.
            if (line.length() > 0) {
                buffer.append(strings[0]).append(line);
            }

            line = reader.readLine();
        }

        // The terminator line's own text is kept too, so "230 Done" adds "Done".
        String tail = extractText(line);
        if (tail.length() > 0) {
            buffer.append(strings[0]).append(tail);
        }

    }

    private static String extractText(String line) {
        return line.length() > 4 ? line.substring(4, line.length()) : "";
    }

    private static int parseCode(String line) throws ProtocolException {
        // "12" fails the length check. "abc" fails parseInt and throws the other message.
        if (line != null && line.length() >= 3) {
            try {
                return Integer.parseInt(line.substring(0, 3));
            } catch (Exception e) {
                throw new ProtocolException(strings[1]);
            }
        } else {
            throw new ProtocolException(strings[2]);
        }
    }

    public FtpReply(int code, String text) {
        // The text must not be null. The code's range is not checked.
        Assert.notNull(text);
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return this.code;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        return this.code + " " + this.text;
    }

    public void write(OutputStream stream) throws IOException {
        // Uses the platform default charset, then ends the line with the separator.
        stream.write(this.toString().getBytes());
        stream.write(strings[0].getBytes());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FtpReply)) {
            return false;
        } else {
            FtpReply reply = (FtpReply)other;
            return this.code == reply.code;
        }
    }

    @Override
    public int hashCode() {
        return this.code;
    }

    /**
     * True for 4xx and 5xx, and for any code of 400 or more.
     */
    public boolean isError() {
        return this.code >= 400;
    }

    /**
     * True for every code up to 120, including 100 and 110.
     */
    public boolean isGreeting() {
        return this.code <= 120;
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Applies the rotating XOR key to the obfuscated characters.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
