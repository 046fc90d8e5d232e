package com.elrorio.inet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes 64-bit big-endian values (file offsets and sizes).
 */
public final class OffsetStreams {

    private OffsetStreams() {
    }

    public static long readLong(InputStream in) throws IOException {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            int b = in.read();
            if (b < 0) throw new EOFException();
            value = (value << 8) | b;
        }
        return value;
    }

    public static void writeLong(long value, OutputStream out) throws IOException {
        for (int shift = 56; shift >= 0; shift -= 8) {
            out.write((int) (value >>> shift) & 0xFF);
        }
    }
}
