package com.elrorio.util;

/** A growable array of bytes: the bytes 0..length-1 of {@link #getBuffer()} are the content. */
public class Buffer {

    private byte[] buffer;
    private int length;

    public Buffer(int capacity) {
        Assert.greaterOrEqual(capacity, 0L, null);
        buffer = new byte[capacity];
    }

    /** @return the backing array (it changes as the buffer grows) */
    public byte[] getBuffer() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    /** Sets the length, growing the backing array where needed. */
    public void setLength(int length) {
        Assert.greaterOrEqual(length, 0L, null);
        ensureCapacity(length);
        this.length = length;
    }

    /** Empties the buffer. */
    public void reset() {
        length = 0;
    }

    public void append(byte b) {
        ensureCapacity(length + 1);
        buffer[length++] = b;
    }

    public void append(byte[] bytes, int offset, int count) {
        ensureCapacity(length + count);
        System.arraycopy(bytes, offset, buffer, length, count);
        length += count;
    }

    public void append(byte[] bytes) {
        append(bytes, 0, bytes.length);
    }

    /** Removes the bytes from..to-1. */
    public void delete(int from, int to) {
        Assert.inRangeInclusive(from, 0L, to, null);
        Assert.inRangeInclusive(to, from, length, null);
        System.arraycopy(buffer, to, buffer, from, length - to);
        length -= to - from;
    }

    public boolean startsWith(byte[] prefix) {
        return regionEquals(0, prefix);
    }

    public boolean endsWith(byte[] suffix) {
        return regionEquals(length - suffix.length, suffix);
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, 0, bytes, 0, length);
        return bytes;
    }

    /** Grows the backing array to hold at least the given number of bytes. */
    void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            byte[] grown = new byte[Math.max(capacity, buffer.length * 2)];
            System.arraycopy(buffer, 0, grown, 0, length);
            buffer = grown;
        }
    }

    private boolean regionEquals(int offset, byte[] bytes) {
        if (offset < 0 || offset + bytes.length > length) return false;
        for (int i = 0; i < bytes.length; i++) {
            if (buffer[offset + i] != bytes[i]) return false;
        }
        return true;
    }
}
