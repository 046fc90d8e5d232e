/*
 * Passes every byte through to a base stream and counts it. On close it appends one trailer of
 * blockSize zero bytes (1024 by default), then closes the base stream only if it owns it. Unlike
 * BlockOutputStream, the trailer does not depend on how much was written, so even an empty stream
 * receives it. When FileEntry.flag is set, the trailer shrinks to a single byte.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class TarOutputStream extends OutputStream {

    private static final int DEFAULT_BLOCK_SIZE = 1024;

    private final OutputStream base;
    private final boolean owner;
    private final int blockSize;
    /**
     * This count feeds only toString, because the trailer size ignores it.
     */
    private long writtenBytes;

    public TarOutputStream(
        OutputStream base,
        boolean owner,
        int blockSize
    ) {
        Assert.notNull(base);
        this.base = base;
        this.owner = owner;

        Assert.greater(blockSize, 0L, messages[5]);
        this.blockSize = blockSize;
    }

    public TarOutputStream(
        OutputStream base,
        boolean owner
    ) {
        // Delegates with DEFAULT_BLOCK_SIZE, so the positive-size check always passes here.
        this(base, owner, DEFAULT_BLOCK_SIZE);
    }


    @Override
    public void write(int b) throws IOException {
        base.write(b);
        writtenBytes += 1;
    }

    @Override
    public void write(byte[] arr, int off, int len) throws IOException {
        base.write(arr, off, len);
        writtenBytes += len;
    }

    @Override
    public void close() throws IOException {
        // The trailer is written before the ownership check, so a base stream this wrapper does
        // not own still gets it.
        writeRest();

        if (!owner) {
            return;
        }

        base.close();
    }

    private void writeRest() throws IOException {
        // The flag is read once. When it is true, the loop stops after one zero byte instead of
        // writing blockSize bytes.
        boolean flag = FileEntry.flag;
        for (int i = 0; i < blockSize; i++) {
            base.write(0);
            if (flag) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        String name = messages[3];
        String valueName = messages[4];
        String outputStreamName = messages[1];
        String blockSizeName = messages[0];
        String writtenBytesName = messages[2];
        // The labels come from the table in the order 3, 4, 1, 0, 2, which differs from the array
        // order.
        return name + base + valueName + owner + outputStreamName + blockSize + blockSizeName + writtenBytes + writtenBytesName + super.toString();
    }

    private static final String[] messages = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
    };

    private static char[] toXorChars(String s) {
        char mask = 0x62;
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }

    private static String decodeStrings(char[] data) {
        char[] strings = data;
        for (int i = 0; i < strings.length; i++) {
            strings[i] ^= getMask(i);
        }
        return new String(strings).intern();
    }

    private static char getMask(int i) {
        char mask;
        switch (i % 5) {
            case 0:
                mask = 2;
                break;
            case 1:
                mask = 44;
                break;
            case 2:
                mask = 68;
                break;
            case 3:
                mask = 114;
                break;
            default:
                mask = 98;
                break;
        }
        return mask;
    }

}
