package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class CompressingWriter implements Compressor {

    private final DeflateStream zStream;
    private byte[] buffer;


    public CompressingWriter(int defaultBufferSize) {
        zStream = new DeflateStream();
        zStream.initDeflate(-1);
        buffer = new byte[defaultBufferSize];
    }

    public void compress(byte[] data, int offset, int length, OutputStream out) throws IOException {
        ensureCapacity(length);

        zStream.input = data;
        zStream.inputOffset = offset;
        zStream.inputLength = length;
        zStream.output = buffer;
        zStream.outputOffset = 0;
        zStream.outputAvailable = buffer.length;

        int err = zStream.deflate(1);
        if (err != 0) {
            throw new IOException(errorPrefix + err);
        }
        int len = buffer.length - zStream.outputAvailable;

        out.write(buffer, 0, len);
    }

    private static final String errorPrefix = fromKeyedChars(toKeyedChars(""));


    private void ensureCapacity(int length) {
        if (buffer.length < length * 2) {
            buffer = new byte[length * 2];
        }
    }


    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 85;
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
                result = 6;
                break;

            case 1:
                result = 50;
                break;

            case 2:
                result = 119;
                break;

            case 3:
                result = 55;
                break;

            default:
                result = 85;
                break;
        }
        return result;
    }
}
