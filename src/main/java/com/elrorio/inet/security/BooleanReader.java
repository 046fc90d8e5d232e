package com.elrorio.inet.security;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads raw values of a binary protocol: booleans, fixed byte runs, text lines.
 */
public final class BooleanReader {

    private static final int MAX_LINE = 4096;

    private BooleanReader() {
    }

    /** @return the next byte (0 to 255) */
    public static int read(InputStream in) throws IOException {
        int value = in.read();
        if (value < 0) throw new EOFException();
        return value;
    }

    public static void readFully(byte[] bytes, int offset, int length, InputStream in) throws IOException {
        while (length > 0) {
            int count = in.read(bytes, offset, length);
            if (count < 0) throw new EOFException();
            offset += count;
            length -= count;
        }
    }

    public static void readFully(byte[] bytes, InputStream in) throws IOException {
        readFully(bytes, 0, bytes.length, in);
    }

    public static byte[] readBytes(int length, InputStream in) throws IOException {
        byte[] bytes = new byte[length];
        readFully(bytes, in);
        return bytes;
    }

    /**
     * Reads a line ended by LF, without the CR LF.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new EOFException();
            if (line.size() >= MAX_LINE) throw new IOException(line.toString("ISO-8859-1"));
            line.write(b);
        }
        String text = line.toString("ISO-8859-1");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
