package com.elrorio.inet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Reads and writes the values of a binary protocol: byte strings and texts with a 32-bit
 * big-endian length before them, and multiple-precision integers.
 */
public final class BinaryIo {

    private static final int MAX_LENGTH = 0x4000000;

    private BinaryIo() {
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        long length = UnsignedInt.readUnsignedInt(in);
        if (length > MAX_LENGTH) throw new IOException(Long.toString(length));
        byte[] bytes = new byte[(int) length];
        int offset = 0;
        while (offset < bytes.length) {
            int count = in.read(bytes, offset, bytes.length - offset);
            if (count < 0) throw new EOFException();
            offset += count;
        }
        return bytes;
    }

    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        UnsignedInt.writeUnsignedInt(bytes.length, out);
        out.write(bytes);
    }

    public static String readString(InputStream in, String encoding) throws IOException {
        return new String(readBytes(in), encoding);
    }

    public static void writeString(String text, String encoding, OutputStream out) throws IOException {
        writeBytes(text.getBytes(encoding), out);
    }

    public static BigInteger readBigInteger(InputStream in) throws IOException {
        return new BigInteger(readBytes(in));
    }

    public static void writeBigInteger(BigInteger value, OutputStream out) throws IOException {
        writeBytes(value.toByteArray(), out);
    }
}
