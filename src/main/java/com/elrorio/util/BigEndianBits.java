package com.elrorio.util;

/** Writes and reads numbers as big-endian bytes within arrays. */
public class BigEndianBits {

    /** @return the array */
    public byte[] putInt(int value, byte[] bytes, int offset) {
        for (int i = 3; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /** @return the array */
    public byte[] putLong(long value, byte[] bytes, int offset) {
        for (int i = 7; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public int getInt(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | bytes[offset + i] & 0xFF;
        return value;
    }

    public long getLong(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | bytes[offset + i] & 0xFF;
        return value;
    }
}
