package com.elrorio.util;

/** Formats bytes as pairs of hex digits between separators, and parses them back. */
public class HexFormat implements BinaryDataFormat {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();
    private static final String DEFAULT_SEPARATOR = " ";

    private final String separator;

    public HexFormat() {
        this(DEFAULT_SEPARATOR);
    }

    public HexFormat(String separator) {
        Assert.notNull(separator);
        this.separator = separator;
    }

    public String format(byte[] data) {
        return format(data, 0, data.length);
    }

    public String format(byte[] data, int offset, int length) {
        StringBuilder builder = new StringBuilder(length * (2 + separator.length()));
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) builder.append(separator);
            builder.append(DIGITS[data[i] >> 4 & 0xF]).append(DIGITS[data[i] & 0xF]);
        }
        return builder.toString();
    }

    public byte[] parse(String text) {
        int step = 2 + separator.length();
        int count = text.length() == 0 ? 0 : (text.length() + separator.length()) / step;
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(i * step, i * step + 2), 16);
        }
        return data;
    }

    public static String formatData(byte[] data) {
        return new HexFormat().format(data);
    }

    public static String formatData(byte[] data, int offset, int length) {
        return new HexFormat().format(data, offset, length);
    }

    public static String formatData(byte[] data, String separator) {
        return new HexFormat(separator).format(data);
    }
}
