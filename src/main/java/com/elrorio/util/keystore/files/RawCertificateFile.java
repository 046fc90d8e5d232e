/*
 * Stores one certificate as its raw encoded bytes, with no text framing, and reads it back through
 * pluggable readers. write sends getEncoded's result in a single call. read opens a fresh input
 * stream from the source for each reader in turn and returns the first certificate whose reader
 * does not throw. When KeyStoreFile.abortOnError is set the first failure ends the search, and any
 * path that finds no result ends in IOException.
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
import java.security.cert.Certificate;
import java.util.Arrays;

public class RawCertificateFile implements DataSourceFile<Certificate> {

    private final DataSource source;
    /**
     * Order here is the order read tries them; the array is shared with copies.
     */
    private final DataReader<Certificate>[] readers;

    public RawCertificateFile(DataSource source, DataReader<Certificate>... readers) {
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

    public void write(Certificate value) throws IOException {
        OutputStream stream = source.getOutputStream();
        try {
            stream.write(value.getEncoded());
        } catch (Exception e) {
            // IOTools.ioException turns an encoding exception from getEncoded into the IOException
            // that write declares, after which the finally block closes the stream.
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    public Certificate read() throws IOException {
        for (DataReader<Certificate> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                // With the flag off the exception is discarded and the loop moves to the next
                // reader.
                if (KeyStoreFile.abortOnError) break;
            }
        }

        // Reached with no readers, after all failed, or after the flag broke the loop.
        throw new IOException(strings[0]);
    }

    public DataSourceFile<Certificate> copy(DataSource source) {
        return new RawCertificateFile(source, readers);
    }

    @Override
    public String toString() {
        // Two stored strings frame the source, then the reader list and a closing brace follow.
        return (new StringBuilder(strings[2])).append(source).append(strings[1]).append(Arrays.asList(readers)).append('}').toString();
    }

    /**
     * A new stream per attempt lets every reader start at the first byte, and it is closed whether
     * the reader returns or throws.
     */
    private Certificate read(DataReader<Certificate> reader) throws Exception {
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
     * Only a one-char input is changed here, so such a char gets two XORs in total.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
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
                    key = 92;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
