/*
 * Renders a FileInfo as one fixed-width text line: type, a permission pattern, inode, user, group,
 * size, modification date and name. Fields are padded with spaces to fixed widths, and user and
 * group fall back to defaults when they are null or empty. The date pattern depends on whether the
 * file changed within roughly six months. Parsing is not supported and always throws. All patterns
 * and defaults are static strings built at class load.
 */
package com.elrorio.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UNIX format.
 */
public final class UnixFormat implements FileInfoFormat {

    private static final String WRITE_PATTERN;
    private static final String READ_PATTERN;
    private static final String READ_WRITE_PATTERN = decodeString(decodeChars(""));
    private static final String DENIED_PATTERN;
    private static final String NEAR_DATE_FORMAT_PATTERN = decodeString(decodeChars(""));

    private static final DateFormatSymbols FORMAT_SYMBOLS;

    private static final String FAR_DATE_FORMAT_PATTERN;
    private static final String DEFAULT_USER;
    private static final String DEFAULT_GROUP = decodeString(decodeChars(""));

    /**
     * 183 days × 86,400,000 ms per day = 15,811,200,000 ms.
     */
    private static final long SIX_MONTHS = 15811200000L;

    static {
        DEFAULT_USER = decodeString(decodeChars(""));
        WRITE_PATTERN = decodeString(decodeChars(""));
        FAR_DATE_FORMAT_PATTERN = decodeString(decodeChars(""));
        READ_PATTERN = decodeString(decodeChars(""));
        DENIED_PATTERN = decodeString(decodeChars(""));
        // With US symbols, month names in the formatted date do not depend on the default locale.
        FORMAT_SYMBOLS = new DateFormatSymbols(Locale.US);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elrorio.util.FileInfoFormat#format(com.elrorio.util.FileInfo)
     */
    @Override
	public String format(FileInfo file) {
        Assert.notNull(file);
        StringBuffer b = new StringBuffer();

        // type and permissions
        b.append(file.getType());
        // The combined readable-and-writable case is checked first, because otherwise the
        // readable-only branch would capture it.
        if (file.isReadable() && file.isWritable()) {
            b.append(READ_WRITE_PATTERN);
        }
        else if (file.isReadable()) {
            b.append(READ_PATTERN);
        }
        else if (file.isWritable()) {
            b.append(WRITE_PATTERN);
        }
        else {
            b.append(DENIED_PATTERN);
        }
        b.append(' ');

        // inode
        String s = Integer.toString(file.getInode());
        // Right-aligns the inode to width 3, so inode 42 gets one leading space; a longer value
        // gives a negative count and is printed in full.
        int l = 3 - s.length();
        for (int i = 0; i < l; ++i) {
            b.append(' ');
        }
        b.append(s);
        b.append(' ');

        // user
        s = ((file.getUser() != null) && (file.getUser().length() > 0)) ? file.getUser() : DEFAULT_USER;
        b.append(s);
        l = s.length();
        // Left-aligns the user to width 6, so "abc" gets three trailing spaces; longer names are
        // not cut.
        for (int i = l; i < 6; ++i) {
            b.append(' ');
        }
        b.append(' ');

        // group
        s = ((file.getGroup() != null) && (file.getGroup().length() > 0)) ? file.getGroup() : DEFAULT_GROUP;
        b.append(s);
        l = s.length();
        for (int i = l; i < 6; ++i) {
            b.append(' ');
        }

        // length
        s = Long.toString(file.getLength());
        // Right-aligns the size to width 7, so 1024 gets three leading spaces.
        l = 7 - s.length();
        for (int i = 0; i < l; ++i) {
            b.append(' ');
        }
        b.append(s);
        b.append(' ');

        // date
        DateFormat format;
        // A future modification time gives a negative difference and also takes the near pattern.
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls.
        if ((System.currentTimeMillis() - file.getModificationTime()) < SIX_MONTHS) {
            format = new SimpleDateFormat(NEAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
        }
        else {
            format = new SimpleDateFormat(FAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
        }
        s = format.format(new Date(file.getModificationTime()));
        b.append(s);
        b.append(' ');

        // name
        b.append(file.getName());

        return b.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elrorio.util.FileInfoFormat#parse(java.lang.String)
     */
    @Override
	public FileInfo parse(String info) {
        // Only format is implemented; every call to parse throws.
        throw new UnsupportedOperationException();
    }

    private static char[] decodeChars(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            // Only a one-character input is altered; longer inputs pass through unchanged.
            c[0] ^= 0x1e;
        }

        return c;
    }

    /**
     *
     * @param c chars
     * @return decoded string
     */
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            // The XOR key repeats every five characters, so positions 0, 5 and 10 all use 0x13.
            c[i] ^= (char) switch (i % 5) {
                case 0 -> 0x13;
                case 1 -> 0x55;
                case 2 -> 0x4d;
                case 3 -> 0x19;
                default -> 0x1e;
            };
        }

        return new String(c).intern();
    }

}
