package com.elrorio.inet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes single bytes of a binary protocol (message types, flags).
 */
public final class BooleanCodec {

    private BooleanCodec() {
    }

    public static void write(int value, OutputStream out) throws IOException {
        out.write(value & 0xFF);
    }

    public static int read(InputStream in) throws IOException {
        int value = in.read();
        if (value < 0) throw new EOFException();
        return value;
    }
}
