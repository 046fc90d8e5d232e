package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.Limit;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decorates the {@link InputStream} by counting the total number of bytes read from the 
 * source stream and reporting the end of data once this number reaches the 
 * given max value.
 */
public class LimitedInputStream extends InputStream {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    protected final InputStream base;
    protected final Limit limit;
    protected final boolean owner;

    /** Masked text pieces used by {@link #toString()}. */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates new instance of the {@code LimitedInputStream} given the specified 
     * source {@code InputStream} and maximum number of bytes that should be read
     * before the end of data is reported. Optional {@code owner} parameter
     * defines whether the returned input stream "owns" the provided source stream.
     * If it does, the instance of the source stream will be closed once 
     * {@code this.close()} is called. Otherwise, the source stream will be
     * left open, at the position where the current stream was closed.
     *
     * @param base source stream
     * @param max number of bytes to read before the end of data is reported
     * @param owner whether or not the source stream instance is handled by this
     * stream.
     */
    public LimitedInputStream(InputStream base, long max, boolean owner) {
        Assert.notNull(base);
        this.base = base;
        limit = new Limit(max);
        this.owner = owner;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Returns the smaller of {@code base.available()} and the number of bytes remaining
     * within the limit.
     */
    @Override
    public int available() throws IOException {
        long remained = limit.remained();
        int available = base.available();
        return (int) Math.min(remained, available);
    }

    /**
     * Reads one byte from the source stream and increments the counter by 1.
     * Returns {@code -1} if the total number of bytes read from the stream
     * has reached {@code max}.
     */
    @Override
    public int read() throws IOException {
        if (limit.isExceeded()) {
            return -1;
        }
        int read = base.read();
        limit.increment();
        return read;
    }

    /**
     * Reads {@code len} bytes from the source stream or up to the remaining limit
     * and increments the counter by the number of actually read bytes.
     */
    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        Assert.isValidArray(buffer, off, len);
        if (limit.isExceeded()) {
            return -1;
        }
        long remained = limit.remained();
        int toRead = (int) Math.min(remained, len);
        int read = base.read(buffer, off, toRead);
        if (read != -1) {
            limit.increment(read);
        }
        return read;
    }

    /**
     * Closes the source stream only if it is owned by this {@code LimitedInputStream}.
     */
    @Override
    public void close() throws IOException {
        if (!owner) {
            return;
        }
        base.close();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return STRINGS[1]
                + base + STRINGS[2]
                + limit + STRINGS[0]
                + owner
                + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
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
                    key = 79;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
