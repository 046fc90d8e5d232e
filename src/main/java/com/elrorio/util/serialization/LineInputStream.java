/*
 * Exposes the lines of a LineReader as a byte stream: each line taken from the reader gets eol
 * appended and is encoded with charset into a byte buffer, which the read methods drain by
 * advancing index. adjustBuffer fetches a new line only once the current buffer is used up, so the
 * bytes of at most one line are held at a time. When the reader returns null, buffer becomes null
 * and every later read reports -1. close is passed straight to the reader.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Converts {@link LineReader} instance into {@link InputStream}.
 */
public class LineInputStream extends InputStream {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final LineReader base;
    private final String charset;
    private final String eol;
    /**
     * Bytes of the current line plus eol; null before the first read and after the reader has run
     * out of lines.
     */
    private byte[] buffer;
    /**
     * Position in buffer of the next byte to hand out.
     */
    private int index;

    /** Masked text pieces used by {@link #toString()}. */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates new instance of the {@code LineInputStream} using the given {@link LineReader} 
     * instance and specified characted set and line separators.  
     *
     * @param reader underlying line reader
     * @param charset charset used to read lines into bytes
     * @param eol line separator
     */
    public LineInputStream(LineReader reader, String charset, String eol) {
        Assert.notNull(reader);
        this.base = reader;
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.notNull(eol);
        this.eol = eol;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * See {@link InputStream#available()}
     */
    @Override
    public int available() throws IOException {
        // Counts only the bytes left in the current line, not lines still waiting in the reader,
        // so it is 0 before the first read even when lines exist.
        return buffer != null ? buffer.length - index : 0;
    }

    /**
     * See {@link InputStream#read()}
     */
    @Override
    public int read() throws IOException {
        adjustBuffer();
        // The mask turns negative byte values into 0..255, so a stored byte of -1 is never
        // mistaken for the end of the stream.
        return buffer != null ? buffer[index++] & 0xFF : -1;
    }

    /**
     * See {@link InputStream#read(byte[], int, int)}
     */
    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        Assert.isValidArray(bytes, offset, length);
        adjustBuffer();
        if (buffer == null) {
            return -1;
        }
        // Copies at most what remains of the current line, so one call never spans two lines: the
        // line "ab" with eol "\n" in US-ASCII gives 3 bytes, a read of length 10 returns 3, and
        // the next call loads the following line.
        int read = Math.min(length, available());
        ArrayTools.copy(buffer, index, bytes, offset, read);
        index += read;
        return read;
    }

    /**
     * See {@link InputStream#close()}
     */
    @Override
    public void close() {
        base.close();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        int flag = FileSource.flowFlag;
        String s = STRINGS[4]
                + base + STRINGS[2]
                + charset + '\''
                + STRINGS[5] + eol + '\''
                + STRINGS[0] + Arrays.toString(buffer) + STRINGS[1]
                + index
                + STRINGS[3] + super.toString();
        if (flag != 0) {
            int counter = AbstractEvent.flowCounter;
            counter++;
            AbstractEvent.flowCounter = counter;
        }
        return s;
    }

    /**
     * Returns at once while unread bytes remain; otherwise it loads the next line and resets index
     * to 0.
     */
    private void adjustBuffer() throws IOException {
        if ((buffer != null) && (index < buffer.length)) {
            return;
        }
        String line = base.read();
        // A blank line still yields the eol bytes, so empty lines are kept in the output.
        buffer = (line != null) ? StringTools.encode(line + eol, charset) : null;
        index = 0;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    /**
     * Removes the XOR mask from the given characters.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
