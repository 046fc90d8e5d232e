/*
 * Passes every byte through to a base stream and counts it. On close it pads with zero bytes until
 * the total is a multiple of blockSize, then closes the base stream only if it owns it. The
 * padding loop reads the shared FileEntry.flag once, and when that flag is set it writes a single
 * zero byte instead of the full padding.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class BlockOutputStream extends OutputStream {

    private final OutputStream base;
    private final boolean owner;
    private final int blockSize;
    private long writtenBytes;

    public BlockOutputStream(
        OutputStream base,
        boolean owner,
        int blockSize
    ) {
        Assert.notNull(base);
        this.base = base;
        this.owner = owner;

        // blockSize must be positive because writeRest takes writtenBytes modulo it.
        Assert.greater(blockSize, 0L, messages[0]);
        this.blockSize = blockSize;
    }

    @Override
    public void write(int b) throws IOException {
        base.write(b);
        // writtenBytes exists only to size the padding in writeRest and to report in toString.
        writtenBytes += 1;
    }

    @Override
    public void write(byte[] arr, int off, int len) throws IOException {
        base.write(arr, off, len);
        // len is counted as given, with no check against the array bounds beyond what base.write
        // itself does.
        writtenBytes += len;
    }

    @Override
    public void close() throws IOException {
        // Padding is written before the ownership check, so a base stream this wrapper does not
        // own still receives it.
        writeRest();

        if (!owner) {
            return;
        }

        base.close();
    }

    private void writeRest() throws IOException {
        // The flag is captured once. When it is true, the loop below stops after one zero byte
        // whatever restBytes is.
        boolean flag = FileEntry.flag;
        // A stream with nothing written gets no padding and stays empty.
        if (writtenBytes == 0) {
            return;
        }

        // The outer modulo turns an exact multiple into zero padding. With a block size of 512,
        // writing 1024 bytes gives (512 - 0) % 512 = 0, and writing 700 bytes gives 512 - 188 =
        // 324.
        long restBytes = (blockSize - writtenBytes % blockSize) % blockSize;
        for (int i = 0; i < restBytes; i++) {
            base.write(0);
            if (flag) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        // The labels are taken from the table in the order 3, 4, 2, 1, 5, which differs from the
        // array order.
        return messages[3] + base +
            messages[4] + owner +
            messages[2] + blockSize +
            messages[1] + writtenBytes +
            messages[5] + super.toString();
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
        char mask = 0x47;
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
                mask = 104;
                break;
            case 1:
                mask = 55;
                break;
            case 2:
                mask = 14;
                break;
            case 3:
                mask = 74;
                break;
            default:
                mask = 71;
                break;
        }
        return mask;
    }
}
