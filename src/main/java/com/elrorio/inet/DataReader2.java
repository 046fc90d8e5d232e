package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class DataReader2 {

    private static final String charset = fromKeyedChars(toKeyedChars(""));

    private final DataInputStream input;

    public DataReader2(InputStream in) {
        Assert.notNull(in);
        this.input = new DataInputStream(in);
    }


    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readBytes() throws IOException {
        try {
            return readExactly(input.readInt());
        } catch (NegativeArraySizeException ex) {
            throw new IOException(readErrorMessage);
        } catch (OutOfMemoryError err) {
            throw new IOException(readErrorMessage);
        }
    }

    private static final String readErrorMessage = fromKeyedChars(toKeyedChars(""));


    public String readString() throws IOException {
        return new String(readBytes(), charset);
    }

    public BigInteger readBigInteger() throws IOException {
        int octetCount = (readInt() + 7) / 8;
        if (octetCount == 0) {
            return new BigInteger(new byte[1]);
        }
        try {
            byte[] octets = readExactly(octetCount);
            return new BigInteger(ensurePositive(octets));
        } catch (NegativeArraySizeException ex) {
            throw new IOException(readErrorMessage);
        } catch (OutOfMemoryError err) {
            throw new IOException(readErrorMessage);
        }

    }


    // Reads exactly length bytes, growing the array only as data actually arrives
    private byte[] readExactly(int length) throws IOException {
        if (length < 0) {
            throw new IOException(readErrorMessage);
        }
        byte[] bytes = new byte[Math.min(length, 8192)];
        int filled = 0;
        while (true) {
            input.readFully(bytes, filled, bytes.length - filled);
            filled = bytes.length;
            if (filled == length) {
                return bytes;
            }
            bytes = Arrays.copyOf(bytes, (int) Math.min(length, 2L * filled));
        }
    }

    // Prepends a zero byte when the top bit is set so the value reads as non-negative
    private byte[] ensurePositive(byte[] octets) {
        if (octets.length < 1 || octets[0] >= 0) {
            return octets;
        }
        byte[] positive = new byte[octets.length + 1];
        System.arraycopy(octets, 0, positive, 1, octets.length);
        return positive;
    }

    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 33;
        }
        return chars;
    }

    // XOR-decodes a stored string constant in place
    private static String fromKeyedChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getCipherKey(i);
        }
        return new String(chars).intern();
    }

    private static int getCipherKey(int i) {
        int result;
        switch (i % 5) {
            case 0:
                result = 65;
                break;

            case 1:
                result = 73;
                break;

            case 2:
                result = 124;
                break;

            case 3:
                result = 8;
                break;

            default:
                result = 33;
                break;
        }
        return result;
    }
}
