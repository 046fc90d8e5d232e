/*
 * Stores driver class names as plain text through a data source, one name per line, in the charset
 * named by CHARSET. write separates names with the platform line separator and adds none after the
 * last, and read collects lines in order into a linked list, so order and duplicates survive a
 * round trip. An empty collection writes an empty stream, and an empty stream reads back as an
 * empty list. Whether reading or writing is allowed is decided by the source alone.
 */
package com.elrorio.inet.mft.subsystems.dbdriver;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;

public class DriversFile implements DataFile<Collection<String>> {

    private final DataSource source;

    public DriversFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }


    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * The writer is closed in finally, so the stream is released even when a write throws. A name
     * that contains a line break would come back as two entries.
     */
    public void write(Collection<String> drivers) throws IOException {
        boolean flag = DriversFile.dirtyFlag;
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(source.getOutputStream(), CHARSET));
        try {
            int i = 0;
            for (String driver : drivers) {
                // The separator goes before every name but the first, so ["a", "b"] becomes "a",
                // newline, "b" with no trailing newline.
                if (i++ > 0) out.newLine();
                out.write(driver);
                if (flag) break;
            }
        } finally {
            IOTools.close(out);
        }
    }

    public Collection<String> read() throws IOException {
        boolean flag = DriversFile.dirtyFlag;
        BufferedReader in = new BufferedReader(new InputStreamReader(source.getInputStream(), CHARSET));
        Collection<String> drivers = CollectionTools.newLinkedList();
        try {
            String line;
            // readLine strips line terminators, which undoes the separators written by write.
            while ((line = in.readLine()) != null) {
                drivers.add(line);
                if (flag) break;
            }
            return drivers;
        } finally {
            IOTools.close(in);
        }
    }

    public String toString() {
        return sourcePrefix + source + '}';
    }

    /**
     * Each char is XORed with the key at position i mod 5; the result is interned.
     */
    private static String decodeString(char[] buf) {
        for (int i = 0, len = buf.length; i < len; i++) {
            buf[i] = (char) (buf[i] ^ xorKeys[i % 5]);
        }
        return new String(buf).intern();
    }


    /**
     * A one-char input is XORed with excludedKey first, so it is transformed twice.
     */
    private static char[] prepareChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= excludedKey;
        }
        return buf;
    }

    private static final char excludedKey = 'Z';
    private static final int[] xorKeys = new int[]{
            0x67, 0x43, 0x35, 0x12, excludedKey
    };

    private static final String CHARSET = decodeString(prepareChars(""));
    public static boolean dirtyFlag;
    private static final String sourcePrefix = decodeString(prepareChars(""));

}
