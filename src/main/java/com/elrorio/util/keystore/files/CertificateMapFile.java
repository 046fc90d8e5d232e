/*
 * Stores and loads a CertificateMap through a DataSource. write streams the map out with
 * CertificateMapAssembler, and read rebuilds it from the source's input stream. Each call opens
 * its own stream and closes it in finally. Read and write permissions come straight from the
 * source, and copy binds the same format to another source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This file holds a {@link CertificateMap}
 * @see CertificateMap
 */
public class CertificateMapFile implements DataSourceFile<CertificateMap> {

    /**
     * Must not be null; every permission check and every stream comes from this source.
     */
    private final DataSource source;

    public CertificateMapFile(DataSource source) {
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
     * A new output stream is taken on every call and closed in finally, so it is released even
     * when the assembler throws.
     */
    public void write(CertificateMap data) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            CertificateMapAssembler.write(data, out);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * The stream is closed whether the assembler returns or throws, and any IOException from the
     * source or the assembler reaches the caller unchanged.
     */
    public CertificateMap read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return CertificateMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * The parameter hides the field, so the new file is built on the argument and nothing else
     * carries over.
     */
    public DataSourceFile<CertificateMap> copy(DataSource source) {
        return new CertificateMapFile(source);
    }

    @Override
    public String toString() {
        return prefix + source + '}';
    }

    /**
     * Set once when the class loads, in the static block below, and shared by every instance's
     * toString.
     */
    private static final String prefix;
    static {
        prefix = decodeString(encodeChars(""));
    }

    /**
     * Only input of exactly one char is changed: it is XORed with 'C', the same char decodeString
     * uses at key position 4. Empty or longer input is returned as is.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 'C';
        return chars;
    }

    /**
     * Each char is XORed with a key char chosen by its index mod 5, so index 7 uses position 2
     * ('P'). The array passed in is overwritten in place, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            char charToDecode = decodedChars[i];
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 'J';
                    break;
                case 1:
                    keyChar = '<';
                    break;
                case 2:
                    keyChar = 'P';
                    break;
                case 3:
                    keyChar = '<';
                    break;
                default:
                    keyChar = 'C';
                    break;
            }
            decodedChars[i] = (char) (charToDecode ^ keyChar);
        }
        return new String(decodedChars).intern();
    }
}
