/*
 * Writes values to a wrapped OutputStream in big-endian binary form. Integers become fixed-width
 * byte runs, while strings and byte arrays become a 4-byte length prefix followed by their bytes.
 * Lines are written as raw bytes plus a separator, with no length prefix. Every typed write ends
 * in writeByte or the stream's bulk write, so nothing is buffered or flushed here. close() closes
 * the stream only when closeOnClose was set.
 */
package com.elrorio.inet.expect;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public class DataWriter2 {

    private final OutputStream output;
    /**
     * When false, close() leaves the wrapped stream open so its owner can keep using it.
     */
    private final boolean closeOnClose;

    /**
     * Public mutable counter; ExpectSession's constructor increments it when AbstractEvent.flag is
     * nonzero, and nothing in this class reads or resets it.
     */
    public static int instanceCount;

    private static final String strings = xorDecode(toXorChars(""));

    public DataWriter2(OutputStream output, boolean closeOnClose) {
        Assert.notNull(output);
        this.output = output;
        this.closeOnClose = closeOnClose;
        }

    /**
     * An IOException from closing is swallowed, so a caller cannot learn that the close failed.
     */
    public void close() {
        if (closeOnClose) {
            try {
                output.close();
                }
            catch (IOException e) {
                //ignore
                }
            }
        }

    public void writeBoolean(boolean b) throws IOException {
        this.writeByte(b ? 1 : 0);
        }

    public void writeByte(int i) throws IOException {
        this.output.write(i);
        }

    /**
     * Keeps only the low 32 bits, so 4294967295 writes FF FF FF FF and 4294967296 wraps to 00 00
     * 00 00.
     */
    public void writeUnsignedInt(long l) throws IOException {
        this.writeInt((int)(l & 4294967295L));
        }

    /**
     * Most significant byte first, so 0x01020304 writes 01 02 03 04; OutputStream.write(int) keeps
     * only the low 8 bits of each value.
     */
    public void writeInt(int i) throws IOException {
        this.writeByte((i >> 24) & 255);
        this.writeByte((i >> 16) & 255);
        this.writeByte((i >> 8) & 255);
        this.writeByte((i >> 0) & 255);
        }

    /**
     * longValue keeps only the low 64 bits, so larger values are silently truncated;
     * writeBigIntegerBytes instead writes the full two's-complement array with a length prefix.
     */
    public void writeBigInteger(BigInteger n) throws IOException {
        this.writeLong(n.longValue());
        }

    public void writeLong(long l) throws IOException {
        this.writeByte((int)((l >> 56) & 255L));
        this.writeByte((int)((l >> 48) & 255L));
        this.writeByte((int)((l >> 40) & 255L));
        this.writeByte((int)((l >> 32) & 255L));
        this.writeByte((int)((l >> 24) & 255L));
        this.writeByte((int)((l >> 16) & 255L));
        this.writeByte((int)((l >> 8) & 255L));
        this.writeByte((int)((l >> 0) & 255L));
        }

    /**
     * getBytes uses the platform default charset, so the length prefix counts encoded bytes, not
     * characters.
     */
    public void writeString(String s) throws IOException {
        this.writeBytes(s.getBytes());
        }

    public void writeBytes(byte[] data) throws IOException {
        this.writeChunk(data, 0, data.length);
        }

    /**
     * A 3-byte chunk is written as 00 00 00 03 followed by data[offset..offset+2].
     */
    public void writeChunk(byte[] data, int offset, int length) throws IOException {
        this.writeUnsignedInt(length);
        this.output.write(data, offset, length);
        }

    public void writeBigIntegerBytes(BigInteger n) throws IOException {
        this.writeBytes(n.toByteArray());
        }

    /**
     * Items are joined with commas and no escaping, so an item containing a comma cannot be told
     * apart on reading; an empty array writes just 00 00 00 00.
     */
    public void writeStrings(String[] strings) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);
            if (i < strings.length - 1) {
                sb.append(',');
                }
            }
        this.writeString(sb.toString());
        }

    /**
     * Written without a length prefix: the text bytes, then the separator bytes.
     */
    public void writeLine(String s) throws IOException {
        String separator = strings;
        this.writeRawBytes(s.getBytes());
        this.writeRawBytes(separator.getBytes());
        }

    public void writeRawBytes(byte[] data) throws IOException {
        this.writeRawChunk(data, 0, data.length);
        }

    public void writeRawChunk(byte[] data, int offset, int length) throws IOException {
        this.output.write(data, offset, length);
        }

    private static char[] toXorChars(String obfuscate) {

        char[] chars = obfuscate.toCharArray();

        if(chars.length == 1){
            chars[0] = (char)(((int)'B') ^ ((int)chars[0]));
        }

        return chars;
    }

    private static String xorDecode(char[] buffer) {
        int i = 0;
        char[] key = {'U','\u0075','\u0023','h','B'};
        for( int _len = buffer.length; _len > i; i++){
            int j = i % key.length;
            buffer[i] = (char)(((int)buffer[i]) ^ ((int)key[j]));
        }

        return new String(buffer).intern();
    }

}
