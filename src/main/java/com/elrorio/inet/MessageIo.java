package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the space-separated fields of a text protocol's command line. A codec reads
 * from a stream holding one line without its line ending and writes a line without it.
 */
public final class MessageIo {

    private MessageIo() {
    }

    /**
     * Writes one field.
     *
     * @param value     the field
     * @param charset   the encoding
     * @param quoted    whether to put the field in double quotes (quotes inside are doubled)
     * @param separated whether a space goes before the field
     * @param out       the line
     */
    public static void writeField(String value, String charset, boolean quoted, boolean separated, OutputStream out)
            throws IOException {
        if (separated) out.write(' ');
        if (quoted) value = '"' + value.replace("\"", "\"\"") + '"';
        out.write(value.getBytes(charset));
    }

    /**
     * Reads one field: after the space that separates it from the one before, up to the next
     * space (left for the next field) or the rest of the line. The stream must support marks.
     *
     * @param in      the line
     * @param rest    whether to read up to the end of the line
     * @param charset the encoding
     * @return the field (empty after a separating space at the end of the line), or null at the
     * end of the line
     */
    public static String readField(InputStream in, boolean rest, String charset) throws IOException {
        in.mark(1);
        int b = in.read();
        boolean separated = b == ' ';
        if (separated) {
            in.mark(1);
            b = in.read();
        }
        if (b < 0 && !separated) return null;
        ByteArrayOutputStream field = new ByteArrayOutputStream();
        while (b >= 0) {
            if (b == ' ' && !rest) {
                in.reset();
                break;
            }
            field.write(b);
            in.mark(1);
            b = in.read();
        }
        return decode(field, charset);
    }

    /**
     * Reads one field that may stand in double quotes.
     *
     * @return the field, or null at the end of the line
     */
    public static String readField(InputStream in, String charset) throws IOException {
        int b = in.read();
        while (b == ' ') b = in.read();
        if (b < 0) return null;
        ByteArrayOutputStream field = new ByteArrayOutputStream();
        if (b == '"') {
            for (b = in.read(); b >= 0; b = in.read()) {
                if (b == '"') {
                    b = in.read();
                    if (b != '"') break;
                }
                field.write(b);
            }
        } else {
            for (; b >= 0 && b != ' '; b = in.read()) field.write(b);
        }
        return decode(field, charset);
    }

    private static String decode(ByteArrayOutputStream bytes, String charset) throws IOException {
        return bytes.toString(charset);
    }
}
