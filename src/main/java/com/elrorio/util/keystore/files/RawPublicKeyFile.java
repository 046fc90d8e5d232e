/*
 * Stores a public key as the raw bytes from getEncoded and reads it back through pluggable
 * readers. write sends the bytes with no framing. read opens a new input stream for each reader in
 * turn and returns the first key whose reader does not throw, throwing IOException when none
 * succeeds. If KeyStoreFile.abortOnError is set, the search ends at the first failure. copy
 * rebinds the same readers to another source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Arrays;

public class RawPublicKeyFile implements DataSourceFile<PublicKey> {

    private final DataSource source;
    /**
     * Tried in array order; an empty array makes read throw without opening the source.
     */
    private final DataReader<PublicKey>[] readers;

    public RawPublicKeyFile(DataSource source, DataReader<PublicKey>... readers) {
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PublicKey value) throws IOException {
        OutputStream stream = source.getOutputStream();
        try {
            // Exceptions propagate unwrapped, and the finally block still closes the stream.
            stream.write(value.getEncoded());
        } finally {
            IOTools.close(stream);
        }
    }


    public PublicKey read() throws IOException {
        for (DataReader<PublicKey> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                // With the flag off, the failing reader is skipped and the next gets a fresh
                // stream.
                if (KeyStoreFile.abortOnError) break;
            }
        }

        // Thrown after all readers failed, when none exist, or when the flag ended the loop.
        throw new IOException(strings[2]);
    }

    public DataSourceFile<PublicKey> copy(DataSource source) {
        return new RawPublicKeyFile(source, readers);
    }

    @Override
    public String toString() {
        // Two stored strings frame the source, then Arrays.asList prints the readers and a brace
        // closes the text.
        return (new StringBuilder(strings[1])).append(source).append(strings[0]).append(Arrays.asList(readers)).append('}').toString();
    }

    /**
     * Each attempt opens its own stream and closes it in every case, so readers do not affect one
     * another.
     */
    private PublicKey read(DataReader<PublicKey> reader) throws Exception {
        InputStream stream = source.getInputStream();
        try {
            return reader.read(stream);
        } finally {
            IOTools.close(stream);
        }
    }

    // static

    private static final String strings[] = {
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare(""))
    };

    /**
     * Only a one-char input is XORed here, before decrypt XORs it again.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // restores an obfuscated string constant
    private static String decrypt(char[] chars) {
        // Five keys cycle by index mod 5, each char is XORed with its key, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
