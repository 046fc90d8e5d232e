/*
 * Loads a KeyStore from a DataSource by trying each supplied KeyStoreReader in turn with one
 * password, and returns the first result that succeeds. Every attempt opens and closes its own
 * input stream. Writing always uses KeyStore.store with the same password. The public static
 * abortOnError flag is shared by every instance, and PEMCertificateChainFile reads it too.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;

/**
 * Reads a {@link KeyStore} from a {@link DataSource}.
 * <br>
 * Client code sequentially attempts to use provided {@link #readers} to extract keystore content
 * from provided data source. If all attempts fail {@link IOException} is thrown.
 * @see KeyStore
 */
public class KeyStoreFile implements DataSourceFile<KeyStore> {

    /**
     * Must not be null; read opens one input stream from it per reader tried.
     */
    private final DataSource source;
    /**
     * Must not be null. The same string unlocks the store on read and protects it on write.
     */
    private final String password;
    /**
     * Taken as given, not checked or copied. An empty array makes read fail at once with
     * IOException.
     */
    private final KeyStoreReader[] readers;

    /**
     * if set, attempts are stopped when first error occurs
     */
    public static boolean abortOnError = false;

    /**
     * The readers are tried in the order given here.
     */
    public KeyStoreFile(DataSource source, String password, KeyStoreReader... readers) {
        Assert.notNull(source);
        this.source = source;

        Assert.notNull(password);
        this.password = password;

        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * Any failure from KeyStore.store, such as an uninitialized store, is rethrown through
     * IOTools.ioException. The stream is closed in finally either way.
     */
    public void write(KeyStore data) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            data.store(out, password.toCharArray());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Using each provided {@link #KeyStoreFile(DataSource, String, KeyStoreReader... ) reader}
     * tries to read keystore from {@link #source}
     * @return first keystore extracted
     * @throws IOException if all attempts failed  
     */
    public KeyStore read() throws IOException {
        // Each reader's failure is swallowed so the next one can try. With abortOnError set, the
        // first failure ends the loop and goes straight to the throw below.
        for (KeyStoreReader ksReader : readers) {
            try {
                return restore(ksReader);
            } catch (Exception e) {
                if (abortOnError) break;
            }
        }

        // Reached when no reader succeeds or when aborting. The cause of the last failure is not
        // attached.
        throw new IOException(strings[3]);
    }

    /**
     * The same password and reader array are shared with the copy.
     */
    public DataSourceFile<KeyStore> copy(DataSource source) {
        return new KeyStoreFile(source, password, readers);
    }

    @Override
    public String toString() {
        return strings[0] +
                source +
                strings[2] + strings[1] +
                Arrays.asList(readers) +
                '}';
    }


    /**
     * Each attempt gets a fresh stream from the source. That way a reader that consumed or broke
     * part of one stream does not affect the next.
     */
    private KeyStore restore(KeyStoreReader ksReader) throws Exception {
        InputStream in = source.getInputStream();
        try {
            return ksReader.read(in, password);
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
        };
    }
    
    /**
     * One-char input is XORed with 'G', the position-4 key in decodeString. Other lengths pass
     * through unchanged.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 'G';
        return chars;
    }

    /**
     * XORs char i with the key at position i mod 5, so index 2 uses 15. The array is changed in
     * place and the result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            char charToDecode = decodedChars[i];
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '/';
                    break;
                case 1:
                    keyChar = ',';
                    break;
                case 2:
                    keyChar = 15;
                    break;
                case 3:
                    keyChar = 'x';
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
