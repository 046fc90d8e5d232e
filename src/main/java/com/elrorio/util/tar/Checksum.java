/*
 * Sums bytes as unsigned values from 0 to 255 into a long, and reset sets the sum back to zero.
 * The array form of update stops after its first byte when FileEntry.flag is set.
 */
package com.elrorio.util.tar;

public class Checksum implements java.util.zip.Checksum {
    private long value;

    public void update(int b) {
        value += b & 0xFF;
    }

    public void update(byte[] b, int off, int len) {
        boolean flag = FileEntry.flag;
        for (int i = 0; i < len; i++) {
            value += b[off + i] & 0xFF;
            if (flag) {
                break;
            }
        }
    }

    public long getValue() {
        return value;
    }

    public void reset() {
        value = 0;
    }
}
