package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A name-list of the secure shell protocol: algorithm names separated by commas.
 */
public class NameList {

    private final String[] names;

    public NameList(String[] names) {
        Assert.notNull(names);
        this.names = names;
    }

    public String[] getNames() {
        return names;
    }

    public void write(OutputStream out) throws IOException {
        write(names, out);
    }

    public static NameList readList(InputStream in) throws IOException {
        return new NameList(read(in));
    }

    public static String[] read(InputStream in) throws IOException {
        return decode(BinaryIo.readBytes(in));
    }

    public static void write(String[] names, OutputStream out) throws IOException {
        BinaryIo.writeBytes(encode(names), out);
    }

    public static byte[] encode(String[] names) {
        return format(names).getBytes(StandardCharsets.US_ASCII);
    }

    public static String[] decode(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.US_ASCII);
        return text.length() == 0 ? new String[0] : text.split(",");
    }

    public static String format(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    private static String format(String[] names) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) buffer.append(',');
            buffer.append(names[i]);
        }
        return buffer.toString();
    }

    public String toString() {
        return format(names);
    }
}
