/*
 * Reads a bounded region of an underlying stream through LimitedInputStream. On close it skips the
 * padding that rounds that region up to a whole number of blocks, which leaves the base stream at
 * the next block boundary. The base stream is closed only when this wrapper owns it.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.LimitedInputStream;

import java.io.IOException;
import java.io.InputStream;

public class BlockInputStream extends LimitedInputStream {

    private final int blockSize;

    public BlockInputStream(
        InputStream is,
        long size,
        boolean owner,
        int blockSize
    ) {
        super(is, size, owner);

        // blockSize must be positive because readRest divides by it to round up.
        Assert.greater(blockSize, 0L, messages[2]);
        this.blockSize = blockSize;
    }

    @Override
    public void close() throws IOException {
        // The padding is skipped before the ownership check, so even a base stream this wrapper
        // does not own is advanced past the block.
        readRest();

        if (!owner) {
            return;
        }

        base.close();
    }

    private void readRest() throws IOException {
        // A zero limit has no padding to skip.
        if (limit.getValue() == 0) {
            return;
        }

        // The limit value is rounded up to a multiple of blockSize and getCounter() is subtracted.
        // For example, a limit of 1000 with a block size of 512 rounds up to 1024, and with a
        // counter of 300 this skips 724 bytes.
        long restBytes = ((limit.getValue() + blockSize - 1) / blockSize) * blockSize - limit.getCounter();
        base.skip(restBytes);
    }

    @Override
    public String toString() {
        return messages[1] + blockSize + messages[0] + super.toString();
    }

    private static final String[] messages = {
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer(""))
    };

    private static char[] toCharBuffer(String s) {
        char mask = 0x7A;
        char[] charBuffer = s.toCharArray();
        if (charBuffer.length == 1) {
            charBuffer[0] ^= mask;
        }
        return charBuffer;
    }

    private static String decodeString(char[] data) {
        final char[] encodedChars = data;
        for (int i = 0; i < encodedChars.length; i++) {
            encodedChars[i] ^= getMask(i);
        }
        return new String(encodedChars).intern();
    }

    private static char getMask(int i) {
        char mask;
        switch (i % 5) {
            case 0:
                mask = 15;
                break;
            case 1:
                mask = 91;
                break;
            case 2:
                mask = 11;
                break;
            case 3:
                mask = 62;
                break;
            default:
                mask = 122;
                break;
        }
        return mask;
    }
}
