/*
 * Compresses a slice of a byte array with a DeflateStream and writes the compressed bytes to a
 * caller's stream. The constructor sets up the deflater with initDeflate(-1) and uses its argument
 * as the starting size of the output buffer. Each compress call first grows that buffer if needed,
 * then points the deflater at the input slice and the whole buffer. It then runs deflate(1) and
 * writes only the bytes that were produced. The buffer is kept and reused across calls, so one
 * instance should not be used by two threads at once.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Helper class that writes compressed data to the output stream.
 */
class DeflateWriter implements Compressor {

    private final DeflateStream deflater;
    private byte[] buffer;
    private static final String errorPrefix = decryptString(stringToChars(""));

    public DeflateWriter(int compressionLevel) {
        deflater = new DeflateStream();
        deflater.initDeflate(-1);
        buffer = new byte[compressionLevel];
    }

    public void compress(byte[] data, int start, int length,
                                OutputStream stream) throws IOException {
        // The buffer must hold at least twice the input length before deflating.
        ensureCapacity(length);

        deflater.input = data;
        deflater.inputOffset = start;
        deflater.inputLength = length;
        deflater.output = buffer;
        deflater.outputOffset = 0;
        deflater.outputAvailable = buffer.length;

        int error = deflater.deflate(1);

        // any non-zero result is an error code
        if (error != 0)
            throw new IOException(errorPrefix + error);

        // Bytes produced equal the buffer size minus the space the deflater left unused; for
        // example, 200 - 150 = 50 bytes are written.
        length = buffer.length - deflater.outputAvailable;
        stream.write(buffer, 0, length);
    }

    private void ensureCapacity(int length) {
        // The buffer only grows and never shrinks: with a 64-byte buffer, a 100-byte input
        // replaces it with a 200-byte array, while a later 20-byte input keeps those 200 bytes.
        if (buffer.length < length * 2)
            buffer = new byte[length * 2];
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 96;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x69;
                    break;
                case 1:
                    decrypted[i] ^= 0x1d;
                    break;
                case 2:
                    decrypted[i] ^= 0x23;
                    break;
                case 3:
                    decrypted[i] ^= 0x2b;
                    break;
                default:
                    decrypted[i] ^= 0x60;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
