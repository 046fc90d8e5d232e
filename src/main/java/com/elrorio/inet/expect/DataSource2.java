package com.elrorio.inet.expect;

import com.elrorio.util.Assert;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads the fields of an SSH message as {@link DataWriter2} writes them: big-endian integers,
 * and strings and byte arrays after their length.
 */
public class DataSource2 {

    private final InputStream input;

    public DataSource2(InputStream input) {
        Assert.notNull(input);
        this.input = input;
    }

    public int available() throws IOException {
        return input.available();
    }

    public int readByte() throws IOException {
        int b = input.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public long readUnsignedInt() throws IOException {
        return readInt() & 0xFFFFFFFFL;
    }

    public int readInt() throws IOException {
        return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
    }

    public long readLong() throws IOException {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public BigInteger readBigInteger() throws IOException {
        return BigInteger.valueOf(readLong());
    }

    public String readString() throws IOException {
        return new String(readBytes());
    }

    public byte[] readBytes() throws IOException {
        long length = readUnsignedInt();
        if (length > Integer.MAX_VALUE) {
            throw new IOException(String.valueOf(length));
        }
        return readRawBytes((int) length);
    }

    public byte[] readRawBytes(int length) throws IOException {
        byte[] data = input.readNBytes(length);
        if (data.length < length) {
            throw new EOFException();
        }
        return data;
    }
}
