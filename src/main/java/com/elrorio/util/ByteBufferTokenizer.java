package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteBuffer} into tokens at delimiters, as {@link java.util.StringTokenizer}
 * does with strings. The delimiter is either a whole byte sequence (a line end, a MIME boundary)
 * or a set of single bytes. Between two adjacent sequence delimiters stands an empty token.
 */
public class ByteBufferTokenizer implements Enumeration {

    private final ByteBuffer buffer;
    private final byte[] delimiter;
    private final boolean sequence;
    private final boolean returnDelimiters;
    private int position;
    private boolean delimiterNext;

    /** Splits at any of the given bytes. */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiters) {
        this(buffer, delimiters, false, false);
    }

    /**
     * @param sequence true where the delimiter is the whole byte sequence, false where each of its bytes delimits
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean sequence) {
        this(buffer, delimiter, sequence, false);
    }

    /**
     * @param sequence         true where the delimiter is the whole byte sequence, false where each of its bytes delimits
     * @param returnDelimiters whether the delimiters are returned as tokens too
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean sequence, boolean returnDelimiters) {
        Assert.notNull(buffer);
        Assert.notNull(delimiter);
        this.buffer = buffer;
        this.delimiter = delimiter;
        this.sequence = sequence && delimiter.length > 0;
        this.returnDelimiters = returnDelimiters;
        if (!this.sequence) skipDelimiters();
    }

    public boolean hasMoreElements() {
        return position < buffer.size();
    }

    public Object nextElement() {
        return nextToken();
    }

    public ByteBuffer nextToken() {
        if (!hasMoreElements()) throw new NoSuchElementException();
        int start = position;
        if (sequence) {
            if (delimiterNext) {
                delimiterNext = false;
                position += delimiter.length;
                return buffer.getBuffer(start, position);
            }
            int index = buffer.indexOf(delimiter, position);
            int end = index < 0 ? buffer.size() : index;
            position = index < 0 ? end : end + (returnDelimiters ? 0 : delimiter.length);
            delimiterNext = index >= 0 && returnDelimiters;
            return buffer.getBuffer(start, end);
        }
        if (returnDelimiters && isDelimiter(buffer.byteAt(position))) {
            position++;
            return buffer.getBuffer(start, position);
        }
        while (position < buffer.size() && !isDelimiter(buffer.byteAt(position))) position++;
        ByteBuffer token = buffer.getBuffer(start, position);
        if (!returnDelimiters) skipDelimiters();
        return token;
    }

    private void skipDelimiters() {
        if (returnDelimiters) return;
        while (position < buffer.size() && isDelimiter(buffer.byteAt(position))) position++;
    }

    private boolean isDelimiter(byte b) {
        for (byte d : delimiter) {
            if (d == b) return true;
        }
        return false;
    }
}
