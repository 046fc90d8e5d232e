package com.elrorio.util;

import java.io.InputStream;

/** Reads the content of a {@link Buffer} from its start; {@link #reset()} goes back to the start. */
public class BufferInputStream extends InputStream {

    private final Buffer buffer;
    private int position;

    public BufferInputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    @Override
    public int read() {
        return position < buffer.getLength() ? buffer.getBuffer()[position++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        Assert.isValidArray(b, off, len);
        int available = buffer.getLength() - position;
        if (len == 0) return 0;
        if (available <= 0) return -1;
        int count = Math.min(len, available);
        System.arraycopy(buffer.getBuffer(), position, b, off, count);
        position += count;
        return count;
    }

    @Override
    public int available() {
        return Math.max(0, buffer.getLength() - position);
    }

    @Override
    public synchronized void reset() {
        position = 0;
    }
}
