/*
 * Keeps a key pair in a file that holds only the private key's encoded bytes and reads it back
 * through pluggable readers. write puts the raw bytes on the stream with no header or framing.
 * read opens a fresh input stream for each reader, returns the first result that does not throw,
 * and throws IOException if none succeeds. It stops after the first failure when
 * KeyStoreFile.abortOnError is set. copy passes the same reader array to the new instance.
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
import java.security.KeyPair;
import java.util.Arrays;

public class PKCS8KeyPairFile implements DataSourceFile<KeyPair> {

    private final DataSource source;
    private final DataReader<KeyPair>[] readers;

    public PKCS8KeyPairFile(DataSource source, DataReader<KeyPair>... readers) {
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

    public void write(KeyPair value) throws IOException {
        OutputStream stream = source.getOutputStream();
        try {
            // Only getPrivate's encoding reaches the stream; the public half of the pair is not
            // written.
            stream.write(value.getPrivate().getEncoded());
        } finally {
            // The finally block releases the stream even when getEncoded or write throws;
            // exceptions here are not wrapped.
            IOTools.close(stream);
        }
    }

    public KeyPair read() throws IOException {
        for (DataReader<KeyPair> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                // With the flag off, the exception is dropped and the next reader tries a new
                // stream.
                if (KeyStoreFile.abortOnError) break;
            }
        }

        // Reached with an empty reader array, after every reader failed, or when the flag broke
        // the loop.
        throw new IOException(strings[2]);
    }

    public DataSourceFile<KeyPair> copy(DataSource source) {
        // Varargs receives the existing array, so both instances share one reader array.
        return new PKCS8KeyPairFile(source, readers);   
    }

    @Override
    public String toString() {
        // Two stored strings frame the source, then Arrays.asList prints the readers in list form
        // and a closing brace ends the text.
        return (new StringBuilder(strings[0])).append(source).append(strings[1]).append(Arrays.asList(readers)).append('}').toString();
    }

    /**
     * A new stream per attempt makes each reader start at the beginning; it is closed whether the
     * reader returns or throws.
     */
    private KeyPair read(DataReader<KeyPair> reader) throws Exception {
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

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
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
                    key = 73;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
