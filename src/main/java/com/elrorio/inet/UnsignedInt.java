package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UnsignedInt implements Comparable {
    public static final long MIN_VALUE = 0;
    public static final long MAX_VALUE = 0xFFFFFFFFl;
    public static final int BYTE_LENGTH = 4;

    private final long value;

    public static long readUnsignedInt(InputStream input) throws IOException {
        return (IOTools.read(input) << 24 | IOTools.read(input) << 16 | IOTools.read(input) << 8 | IOTools.read(input)) & 0xFFFFFFFFl;
    }

    public static void writeUnsignedInt(long input, OutputStream output) throws IOException {
        int out = (int)(input & 0xFFFFFFFFl);

        output.write((out >>> 24) & 0xFF);
        output.write((out >>> 16) & 0xFF);
        output.write((out >>> 8) & 0xFF);
        output.write(out & 0xFF);
    }

    public static long readUnsignedIntValue(InputStream input) throws IOException {
        return readUnsignedInt(input);
    }

    public static int readIntValue(InputStream input) throws IOException {
        return (int) readUnsignedIntValue(input);
    }

    public static UnsignedInt readFrom(InputStream input) throws IOException {
        return new UnsignedInt(UnsignedInt.readUnsignedIntValue(input));
    }

    public static void writeUnsignedIntChecked(long value, OutputStream output) throws IOException {
        Assert.notNull(output);

        // Most Significant Byte -> Least Significant Byte
        output.write((int) (value >>> 24) & 0xFF);
        output.write((int) (value >>> 16) & 0xFF);
        output.write((int) (value >>> 8) & 0xFF);
        output.write((int) (value >>> 0) & 0xFF);
    }

    public static void writeInt(int value, OutputStream output) throws IOException {
        writeUnsignedIntChecked(value, output);
    }

    /**
     * Creates a new instance of this <code>UnsignedInt</code> given
     * a <code>long</code> value in the valid range
     * (<code>MIN_VALUE - MAX_VALUE</code>, inclusive).
     *
     * @param value a value in the valid range (<code>MIN_VALUE - MAX_VALUE</code>)
     */
    public UnsignedInt(long value) {
        Assert.inRangeInclusive(value, MIN_VALUE, MAX_VALUE,
                label + value);

        this.value = value;
    }

    /**
     * Returns an <code>int</code> value for this
     * <code>UnsignedInt</code>.
     *
     * @return an <code>int</code> value for this
     * <code>UnsignedInt</code>
     */
    public int intValue() {
        return (int) value;
    }

    /**
     * Returns a <code>long</code> value for this
     * <code>UnsignedInt</code>.
     *
     * @return a <code>long</code> value for this
     * <code>UnsignedInt</code>
     */
    public long longValue() {
        return value;
    }

    /**
     * Returns this <code>UnsignedInt</code> value as a string.
     *
     * @return a string representing this <code>UnsignedInt</code>
     * value
     */
    @Override
    public String toString() {
        return Long.toString(value);
    }

    /**
     * Compares this object with the specified object for equality.
     *
     * @param obj the <code>Object</code> to be compared for equality
     * with this object
     * @return <code>true</code> if the specified object is equal to
     * this object, <code>false</code> otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UnsignedInt)) {
            return false;
        } else {
            UnsignedInt other = (UnsignedInt) obj;
            return this.value == other.value;
        }
    }

    /**
     * Returns a hash code for this <code>UnsignedInt</code>.
     *
     * @return a hash code for this <code>UnsignedInt</code>
     */
    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Compares numerically two unsigned values.
     *
     * @param obj another object of type <code>UnsignedInt</code>
     * @return the value <code>0</code> if this is numerically equal
     * to <code>obj</code>; a value less than <code>0</code> if this
     * is numerically less than <code>obj</code>; and a value greater
     * than <code>0</code> if this is numerically greater than
     * <code>obj</code>
     */
    public int compareTo(Object obj) {
        UnsignedInt other = (UnsignedInt) obj;
        if (this.value < other.value) {
            return -1;
        } else if (this.value > other.value) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Writes this <code>UnsignedInt</code> to an output stream.
     *
     * @param output an output stream
     * @throws IOException if the value cannot be written
     *                     to the output stream
     */
    public void writeTo(OutputStream output) throws IOException {
        writeUnsignedIntChecked(value, output);
    }

    /**
     * Reads an <code>int</code> value (4 bytes) from the
     * specified array beginning at the specified offset.
     * The array is assumed to store the <code>int</code> in
     * Big-Endian format (MSB in array[0]).
     *
     * @param array an array containing an <code>int</code> in
     * Big-Endian format at the specified offset
     * @param offset the offset from which to read the bytes
     * @return the <code>int</code> value represented by the
     * specified bytes, in Big-Endian format
     */
    public static int readIntBigEndian(byte[] array, int offset) {
        int int0 = (((int) array[offset + 0]) & 0xFF) << 24;
        int int1 = (((int) array[offset + 1]) & 0xFF) << 16;
        int int2 = (((int) array[offset + 2]) & 0xFF) << 8;
        int int3 = ((int) array[offset + 3]) & 0xFF;
        return (int0 | int1 | int2 | int3);
    }

    /**
     * Writes the specified <code>int</code> value into the
     * provided array at the specified offset.
     * This method does not throw checked IOExceptions, therefore
     * it is ideal when the data is already in a byte[] format.
     * This method writes the <code>int</code> in Big-Endian format
     * (MSB in array[0]).
     *
     * @param value an <code>int</code> value to write to the
     * specified array in Big-Endian format
     * @param output the byte-array to receive the bytes
     * @param offset the offset at which to start writing the bytes
     */
    public static void writeIntBigEndian(int value, byte[] output, int offset) {
        output[offset + 0] = (byte) ((value >> 24) & 0xFF);
        output[offset + 1] = (byte) ((value >> 16) & 0xFF);
        output[offset + 2] = (byte) ((value >> 8) & 0xFF);
        output[offset + 3] = (byte) (value & 0xFF);
    }

    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 101;
        }

        return chars;
    }

    private static String unscramble(char[] chars) {
        int i = 0;
        for(int n = chars.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 76;
                    break;
                case 1:
                    chars[i] ^= 51;
                    break;
                case 2:
                    chars[i] ^= 127;
                    break;
                case 3:
                    chars[i] ^= 76;
                    break;
                default:
                    chars[i] ^= 101;
            }
        }
        return (new String(chars)).intern();
    }

    private static final String label = unscramble(toKeyChars(""));
}
