/*
 * Reads length-prefixed values through a DataInputStream. Each value is an int length followed by
 * that many bytes; readString decodes those bytes with a fixed charset, and readBigInteger turns
 * them into a non-negative integer.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader3 {
    private static final String charsetName = unscramble(toKeyChars(""));
    private static final String label = unscramble(toKeyChars(""));

    private final DataInputStream input;

    public DataReader3(InputStream input) {
        Assert.notNull(input);

        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    /**
     * A negative length, and an OutOfMemoryError while the bytes are being collected, both become
     * an IOException carrying label.
     */
    public byte[] readBytes() throws IOException {
        int length = readInt();
        if (length < 0) {
            throw new IOException(label);
        }

        try {
            return readExactly(length);
        } catch (OutOfMemoryError e) {
            throw new IOException(label);
        }
    }

    /**
     * Copies the data in chunks of at most 8192 bytes, so a large declared length does not
     * allocate the full array before any data arrives. For example, length 20000 is read through
     * one 8192-byte chunk until remaining reaches 0. Length 0 skips the loop and returns an empty
     * array. A stream that ends early raises EOFException.
     */
    private byte[] readExactly(int length) throws IOException {
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int read = input.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }

        return buffer.toByteArray();
    }

    public String readString() throws IOException {
        return new String(readBytes(), charsetName);
    }

    public BigInteger readBigInteger() throws IOException {
        return new BigInteger(toPositiveBytes(readBytes()));
    }

    /**
     * BigInteger reads bytes as two's complement, so a zero byte is prepended when the top bit is
     * set. For example, {0xFF} becomes {0x00, 0xFF}, which gives 255 instead of -1.
     */
    private byte[] toPositiveBytes(byte[] b) {
        if (b[0] >= 0) {
            return b;
        } else {
            byte[] pb = new byte[b.length+1];
            System.arraycopy(b, 0, pb, 1, b.length);

            return pb;
        }
    }

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 91;
        }

        return keyChars;
    }

    private static String unscramble(char[] mask) {
        int i = 0;
        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 101;
                    break;
                case 1:
                    mask[i] ^= 76;
                    break;
                case 2:
                    mask[i] ^= 83;
                    break;
                case 3:
                    mask[i] ^= 95;
                    break;
                default:
                    mask[i] ^= 91;
            }
        }
        return (new String(mask)).intern();
    }
}
