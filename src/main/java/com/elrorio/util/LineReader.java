package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads lines of bytes (as ISO-8859-1 text) that end with a delimiter, by default CR LF. */
public class LineReader {

    private static final char[] CRLF = {'\r', '\n'};

    private final InputStream in;
    private final char[] delimiter;
    private boolean delimited;

    public LineReader(InputStream in) {
        this(in, CRLF);
    }

    public LineReader(InputStream in, char[] delimiter) {
        Assert.notNull(in);
        Assert.notNull(delimiter);
        this.in = in;
        this.delimiter = delimiter.clone();
    }

    /** @return the next line without its delimiter, null at the end of the stream */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        delimited = false;
        while ((b = in.read()) >= 0) {
            if (delimiter.length > 0 && (char) b == delimiter[matched]) {
                if (++matched == delimiter.length) {
                    delimited = true;
                    break;
                }
                continue;
            }
            for (int i = 0; i < matched; i++) line.write(delimiter[i]);
            matched = 0;
            if (delimiter.length > 0 && (char) b == delimiter[0]) {
                matched = 1;
                if (delimiter.length == 1) {
                    delimited = true;
                    break;
                }
                continue;
            }
            line.write(b);
        }
        if (!delimited) {
            for (int i = 0; i < matched; i++) line.write(delimiter[i]);
            if (b < 0 && line.size() == 0) return null;
        }
        return line.toString("ISO-8859-1");
    }

    /** @return whether the last line read ended with the delimiter (the last line of a file may not) */
    public boolean hasDelimiter() {
        return delimited;
    }
}
