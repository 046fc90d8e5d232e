/*
 * Reads a certificate chain from a DataSource by trying each DataReader in order, and writes
 * chains as PEM text. Each certificate's DER encoding is Base64-formatted between a header line
 * and a footer line taken from strings. Every read attempt opens its own stream. Reading and
 * writing both consult KeyStoreFile's static abortOnError flag, and copy rebinds the same readers
 * to another source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.cert.Certificate;
import java.util.Arrays;

public class PEMCertificateChainFile implements DataSourceFile<Certificate[]> {

    /**
     * Must not be null; it is asked for a new stream on each write and on each read attempt.
     */
    private final DataSource source;
    /**
     * Tried in array order by read. An empty array means read always fails.
     */
    private final DataReader<Certificate[]>[] readers;

    public PEMCertificateChainFile(DataSource source, DataReader<Certificate[]>... readers) {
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

    /**
     * Store certificates in PEM format
     * @param data certificates
     * @throws IOException if an I/O or Certificate encoding error occurs 
     */
    public void write(Certificate[] data) throws IOException {
        // Read once, so a change to the static flag during the loop does not affect this write.
        boolean abortOnError = KeyStoreFile.abortOnError;
        // The writer uses the platform default charset. Closing it in finally also closes the
        // source stream.
        BufferedWriter pw = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        
        try {
            for (Certificate certificate : data) {
                pw.write(strings[1]);
                pw.newLine();
                
                // getEncoded can throw CertificateEncodingException. The catch below rethrows it
                // as an I/O failure.
                byte[] encoding = certificate.getEncoded();
                // Base64Format.formatData supplies the body text; each part of a block ends with
                // newLine.
                pw.write(Base64Format.formatData(encoding));
                pw.newLine();
                
                pw.write(strings[0]);
                pw.newLine();

                if (abortOnError) break;
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(pw);
        }
    }

    public Certificate[] read() throws IOException {
        // A failed reader is skipped unless KeyStoreFile.abortOnError is set; then the loop stops
        // at the first failure.
        for (DataReader<Certificate[]> certReader : readers) {
            try {
                return read(certReader);
            } catch (Exception e) {
                if (KeyStoreFile.abortOnError) break;
            }
        }

        // Thrown when no reader returned a chain. The individual failures are not attached.
        throw new IOException(strings[4]);
    }

    /**
     * The same reader array is shared with the copy.
     */
    public DataSourceFile<Certificate[]> copy(DataSource source) {
        return new PEMCertificateChainFile(source, readers);
    }

    @Override
    public String toString() {
        return strings[3] +
                source +
                strings[2] + Arrays.asList(readers) +
                '}';
    }

    /**
     * A fresh stream per reader lets each attempt start at the beginning of the source, and the
     * stream is closed whether the reader succeeds or throws.
     */
    private Certificate[] read(DataReader<Certificate[]> certReader) throws Exception {
        InputStream in = source.getInputStream();
        try {
            return certReader.read(in);
        } finally {
            IOTools.close(in);
        }
    }

    private static final String[] strings; 
    static {
        strings = new String[]{
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
        };
    }
    
    /**
     * One-char input is XORed with 'G', decodeString's position-4 key. Other lengths pass through
     * unchanged.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 'G';
        return chars;
    }

    /**
     * XORs char i with the key at position i mod 5, so index 0 uses 14. The array is reused for
     * the output, which is interned.
     */
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            char charToDecode = decodedChars[i];
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 14;
                    break;
                case 1:
                    keyChar = 'v';
                    break;
                case 2:
                    keyChar = 'F';
                    break;
                case 3:
                    keyChar = 'O';
                    break;
                default:
                    keyChar = 'G';
                    break;
            }
            decodedChars[i] = (char) (charToDecode ^ keyChar);
        }
        return new String(decodedChars).intern();
    }

}
