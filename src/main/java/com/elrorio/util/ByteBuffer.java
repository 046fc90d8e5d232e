package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/** A growable sequence of bytes, with searching and slicing (used to parse MIME and HTTP messages). */
public class ByteBuffer {

    private byte[] data;
    private int size;

    public ByteBuffer() {
        data = new byte[64];
    }

    public ByteBuffer(byte[] bytes) {
        data = bytes.clone();
        size = bytes.length;
    }

    public int size() {
        return size;
    }

    public void append(byte b) {
        ensureCapacity(size + 1);
        data[size++] = b;
    }

    /** Appends the character as one byte. */
    public void append(char c) {
        append((byte) c);
    }

    public void append(byte[] bytes) {
        ensureCapacity(size + bytes.length);
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    public void append(ByteBuffer buffer) {
        append(buffer.toByteArray());
    }

    public void append(String text, String encoding) throws UnsupportedEncodingException {
        append(text.getBytes(encoding));
    }

    /** @return the index of the first occurrence of the byte, -1 where there is none */
    public int indexOf(byte b) {
        for (int i = 0; i < size; i++) {
            if (data[i] == b) return i;
        }
        return -1;
    }

    /** @return the index of the first occurrence of the bytes, -1 where there is none */
    public int indexOf(byte[] bytes) {
        return indexOf(bytes, 0);
    }

    public int indexOf(String text, String encoding) throws UnsupportedEncodingException {
        return indexOf(text.getBytes(encoding));
    }

    /** @return the index of the first occurrence of the bytes from the given index on, -1 where there is none */
    public int indexOf(byte[] bytes, int from) {
        for (int i = Math.max(0, from); i + bytes.length <= size; i++) {
            if (regionEquals(i, bytes)) return i;
        }
        return -1;
    }

    public boolean startsWith(byte[] bytes) {
        return regionEquals(0, bytes);
    }

    public boolean startsWith(String text, String encoding) throws UnsupportedEncodingException {
        return startsWith(text.getBytes(encoding));
    }

    /** @return a new buffer with the bytes from the index to the end */
    public ByteBuffer getBuffer(int from) {
        return getBuffer(from, size);
    }

    /** @return a new buffer with the bytes from..to-1 */
    public ByteBuffer getBuffer(int from, int to) {
        Assert.inRangeInclusive(from, 0L, to, null);
        Assert.inRangeInclusive(to, from, size, null);
        byte[] bytes = new byte[to - from];
        System.arraycopy(data, from, bytes, 0, bytes.length);
        return new ByteBuffer(bytes);
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[size];
        System.arraycopy(data, 0, bytes, 0, size);
        return bytes;
    }

    public String toString(String encoding) throws UnsupportedEncodingException {
        return new String(data, 0, size, encoding);
    }

    /** @return the bytes decoded with the platform's encoding */
    @Override
    public String toString() {
        return new String(data, 0, size);
    }

    boolean regionEquals(int offset, byte[] bytes) {
        if (offset < 0 || offset + bytes.length > size) return false;
        for (int i = 0; i < bytes.length; i++) {
            if (data[offset + i] != bytes[i]) return false;
        }
        return true;
    }

    byte byteAt(int index) {
        return data[index];
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            byte[] grown = new byte[Math.max(capacity, data.length * 2 + 16)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
    }
}
