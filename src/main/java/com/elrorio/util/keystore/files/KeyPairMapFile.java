/*
 * Stores and loads a KeyPairMap through a DataSource, using KeyPairMapAssembler for both
 * directions. Every read or write opens a fresh stream from the source and closes it in finally.
 * Permissions are delegated to the source, and copy rebinds the same format to a different source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This file holds a {@link KeyPairMap}
 */
public class KeyPairMapFile implements DataSourceFile<KeyPairMap> {

    /**
     * Must not be null; it supplies both streams and both permission answers.
     */
    private final DataSource source;

    public KeyPairMapFile(DataSource source) {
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
     * The output stream is closed in finally even if KeyPairMapAssembler.write throws. The
     * exception itself still propagates.
     */
    public void write(KeyPairMap data) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            KeyPairMapAssembler.write(data, out);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Closing happens after the assembler returns or fails, so a partly read stream is never left
     * open.
     */
    public KeyPairMap read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return KeyPairMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Only the source differs between this file and the copy.
     */
    public DataSourceFile<KeyPairMap> copy(DataSource source) {
        return new KeyPairMapFile(source);
    }

    @Override
    public String toString() {
        return prefix + source + '}';
    }

    private static final String prefix;
    static {
        prefix = decodeString(encodeChars(""));
    }

    /**
     * A one-char input is XORed with '^', the key char decodeString uses for position 4. Any other
     * length passes through unchanged.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= '^';
        return chars;
    }

    /**
     * Works in place on the given array, XORing char i with the key at position i mod 5; for
     * example, index 5 wraps back to position 0 ('6').
     */
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            char charToDecode = decodedChars[i];
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '6';
                    break;
                case 1:
                    keyChar = '/';
                    break;
                case 2:
                    keyChar = ']';
                    break;
                case 3:
                    keyChar = 'y';
                    break;
                default:
                    keyChar = '^';
                    break;
            }
            decodedChars[i] = (char) (charToDecode ^ keyChar);
        }
        return new String(decodedChars).intern();
    }
}
