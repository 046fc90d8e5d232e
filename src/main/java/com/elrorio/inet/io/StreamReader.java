package com.elrorio.inet.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a byte array in full from a stream.
 */
public class StreamReader {
    /** Fills the array from the stream; an {@link EOFException} where the stream ends first. */
    public static void readFully(byte[] bytes, InputStream inputStream) throws IOException {
        int done = 0;
        while (done < bytes.length) {
            int n = inputStream.read(bytes, done, bytes.length - done);
            if (n < 0) throw new EOFException();
            done += n;
        }
    }
}
