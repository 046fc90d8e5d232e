package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The quoted-printable transfer encoding (RFC 2045), with soft line breaks after 76 characters.
 */
public class QuotedPrintable implements Codec {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        int column = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                out.append("\r\n");
                i++;
                column = 0;
                continue;
            }
            boolean plain = (b >= 33 && b <= 126 && b != '=')
                || ((b == ' ' || b == '\t') && i + 1 < data.length && data[i + 1] != '\r');
            int width = plain ? 1 : 3;
            if (column + width > 75) {
                out.append("=\r\n");
                column = 0;
            }
            if (plain) {
                out.append((char) b);
            } else {
                out.append('=').append(HEX[b >> 4]).append(HEX[b & 0xf]);
            }
            column += width;
        }
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            if (c != '=') {
                out.write(c);
                continue;
            }
            if (i + 1 < data.length && (data[i + 1] == '\r' || data[i + 1] == '\n')) {
                i++;
                if (data[i] == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                    i++;
                }
                continue;
            }
            if (i + 2 < data.length) {
                int high = Character.digit(data[i + 1], 16);
                int low = Character.digit(data[i + 2], 16);
                if (high >= 0 && low >= 0) {
                    out.write(high * 16 + low);
                    i += 2;
                    continue;
                }
            }
            out.write(c);
        }
        return out.toByteArray();
    }
}
