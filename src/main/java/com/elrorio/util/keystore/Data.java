package com.elrorio.util.keystore;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the values of the SSH public key format: each value is its length as four
 * bytes (big-endian) followed by its bytes.
 */
public class Data {

    private Data() {
    }

    public static void writeValue(byte[] value, OutputStream stream) throws IOException {
        int length = value.length;
        stream.write(length >>> 24);
        stream.write(length >>> 16);
        stream.write(length >>> 8);
        stream.write(length);
        stream.write(value);
    }

    public static void writeValue(String value, String charset, OutputStream stream) throws IOException {
        writeValue(value.getBytes(charset), stream);
    }

    public static byte[] readValue(InputStream stream) throws IOException {
        int length = 0;
        for (int i = 0; i < 4; i++) {
            int next = stream.read();
            if (next < 0) {
                throw new EOFException();
            }
            length = (length << 8) | next;
        }
        if (length < 0) {
            throw new EOFException();
        }
        byte[] value = new byte[length];
        for (int offset = 0; offset < length; ) {
            int read = stream.read(value, offset, length - offset);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
        }
        return value;
    }

    public static String readValue(InputStream stream, String charset) throws IOException {
        return new String(readValue(stream), charset);
    }

}
