package com.elrorio.util;

import java.io.OutputStream;

/**
 * Writes into a {@link Buffer} at an index: bytes written overwrite the content there and
 * the buffer grows where they go past its end. {@link #reset()} moves the index to the start.
 */
public class BufferOutputStream extends OutputStream {

    private final Buffer buffer;
    private int index;

    public BufferOutputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public void setIndex(int index) {
        Assert.inRangeInclusive(index, 0L, buffer.getLength(), null);
        this.index = index;
    }

    public void reset() {
        index = 0;
    }

    @Override
    public void write(int b) {
        if (index >= buffer.getLength()) buffer.setLength(index + 1);
        buffer.getBuffer()[index++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        Assert.isValidArray(b, off, len);
        if (index + len > buffer.getLength()) buffer.setLength(index + len);
        System.arraycopy(b, off, buffer.getBuffer(), index, len);
        index += len;
    }

    /** @return the length of the buffer's content */
    public int size() {
        return buffer.getLength();
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
