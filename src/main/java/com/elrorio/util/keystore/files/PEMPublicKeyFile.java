/*
 * Stores a public key as a text block and reads it back by finding that block, decoding it and
 * handing the bytes to pluggable readers. write sends a header line, the key's Base64 encoding and
 * a footer line. read skips lines until one contains a start marker and throws IOException if the
 * stream ends first. It then joins trimmed lines until one contains an end marker or the stream
 * ends, decodes the joined text with Base64Format, and tries each reader on its own stream over
 * the same bytes. KeyStoreFile.abortOnError, read once per call, affects both the block scan and
 * the reader loop.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.PublicKey;
import java.util.Arrays;

public class PEMPublicKeyFile implements DataSourceFile<PublicKey> {

    private final DataSource source;
    private final DataReader<PublicKey>[] readers;

    public PEMPublicKeyFile(DataSource source, DataReader<PublicKey>... readers) {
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
        // Platform default charset, as no charset is given; exceptions propagate unwrapped, while
        // the finally block still closes the writer.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        try {
            writer.write(strings[1]);
            writer.newLine();
            writer.write(Base64Format.formatData(value.getEncoded()));
            writer.newLine();
            writer.write(strings[0]);
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }


    public PublicKey read() throws IOException {
        // Copied once so the whole call sees one value even if KeyStoreFile.abortOnError changes
        // meanwhile, as PKCS10File.write can change it.
        boolean abortOnError = KeyStoreFile.abortOnError;
        BufferedReader reader = new BufferedReader(new InputStreamReader(source.getInputStream()));
        try {
            // skip to raw block
            String str = null;
            // The match uses indexOf, so the marker may stand anywhere in a line with other text
            // around it.
            while((str = reader.readLine()) != null) {
                if (str.indexOf(strings[3]) != -1) {
                    break;
                }
            }
            // A null line means the loop hit end of stream without seeing the start marker.
            if (str == null) {
                throw new IOException(strings[4]);
            }

            // read raw block
            StringBuffer buffer = new StringBuffer();
            // If the end marker never comes, collection runs to end of stream and whatever was
            // gathered is still decoded.
            while ((str = reader.readLine()) != null) {
                if (str.indexOf(strings[5]) != -1) {
                    break;
                }

                // Trimming drops indentation and trailing spaces, so the joined text is the line
                // contents packed end to end.
                buffer.append(str.trim());
                if (abortOnError) {
                    AbstractEvent.counter++;
                    break;
                }
            }

            // read data
            return read(Base64Format.parseData(buffer.toString()));
        } finally {
            // Closing the BufferedReader also closes the source's input stream, on success or
            // failure.
            IOTools.close(reader);
        }
    }

    public DataSourceFile<PublicKey> copy(DataSource source) {
        return new PEMPublicKeyFile(source, readers);
    }

    @Override
    public String toString() {
        return (new StringBuilder(strings[6])).append(source).append(strings[7]).append(Arrays.asList(readers)).append('}').toString();
    }

    /**
     * Each reader gets a new ByteArrayInputStream over the same array, so bytes one reader
     * consumed are still there for the next.
     */
    private PublicKey read(byte data[]) throws IOException {
        for (DataReader<PublicKey> reader : readers) {
            try {
                return reader.read(new ByteArrayInputStream(data));
            } catch (Exception e) {
                // With the flag off a failing reader is skipped; once all readers fail, or the
                // flag ends the loop, IOException is thrown.
                if (KeyStoreFile.abortOnError) break;
            }
        }

        throw new IOException(strings[2]);
    }

    // static

    private static final String strings[] = {
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare("")),
    };

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // restores an obfuscated string constant
    private static String decrypt(char[] chars) {
        // Same scheme as the other files here: five keys cycle by index mod 5, each char is XORed
        // with its key, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
