package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The uuencode transfer encoding: lines of up to 45 bytes, each led by its length character.
 * The begin and end lines are the caller's.
 */
public class Uuencode implements Codec {

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int start = 0; start < data.length; start += 45) {
            int length = Math.min(45, data.length - start);
            out.append(toChar(length));
            for (int i = start; i < start + length; i += 3) {
                int b0 = data[i] & 0xff;
                int b1 = i + 1 < start + length ? data[i + 1] & 0xff : 0;
                int b2 = i + 2 < start + length ? data[i + 2] & 0xff : 0;
                out.append(toChar(b0 >> 2));
                out.append(toChar(((b0 << 4) | (b1 >> 4)) & 0x3f));
                out.append(toChar(((b1 << 2) | (b2 >> 6)) & 0x3f));
                out.append(toChar(b2 & 0x3f));
            }
            out.append("\r\n");
        }
        out.append(toChar(0)).append("\r\n");
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : new String(data).split("\r?\n")) {
            if (line.length() == 0) {
                continue;
            }
            int length = (line.charAt(0) - ' ') & 0x3f;
            int written = 0;
            for (int i = 1; i + 3 < line.length() + 3 && written < length; i += 4) {
                int c0 = value(line, i), c1 = value(line, i + 1), c2 = value(line, i + 2), c3 = value(line, i + 3);
                int[] bytes = {(c0 << 2) | (c1 >> 4), ((c1 << 4) | (c2 >> 2)) & 0xff, ((c2 << 6) | c3) & 0xff};
                for (int k = 0; k < 3 && written < length; k++, written++) {
                    out.write(bytes[k] & 0xff);
                }
            }
        }
        return out.toByteArray();
    }

    private static char toChar(int value) {
        return value == 0 ? '`' : (char) (value + ' ');
    }

    private static int value(String line, int index) {
        return index < line.length() ? (line.charAt(index) - ' ') & 0x3f : 0;
    }
}
