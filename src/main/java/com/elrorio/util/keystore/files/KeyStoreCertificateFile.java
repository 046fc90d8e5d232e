/*
 * Reads and writes one certificate entry, named by alias, inside a KeyStore held by another
 * DataSourceFile. Reading loads the whole store and looks up the alias. Writing loads the whole
 * store, sets the entry and writes the whole store back. All failures, including a missing alias,
 * reach the caller as an IOException through IOTools.ioException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * Reads and writes a certificate in an {@link KeyStoreFile store}.
 * @see KeyStoreFile
 */
public class KeyStoreCertificateFile implements DataSourceFile<Certificate> {

    /**
     * Owns the keystore's storage; this class never touches streams itself.
     */
    private final DataSourceFile<KeyStore> base;
    /**
     * Must pass Assert.isValidString at construction.
     */
    private final String alias;

    public KeyStoreCertificateFile(DataSourceFile<KeyStore> base, String alias) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(alias);
        this.alias = alias;
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    /**
     * @throws IOException if the key store cannot be read, updated or written
     */
    public void write(Certificate data) throws IOException {
        // This is a read-modify-write, so the store must already be readable. A missing or
        // unreadable store makes the write fail instead of creating a new one.
        try {
            KeyStore keyStore = base.read();
            // KeyStore replaces an existing trusted-certificate entry under this alias, but throws
            // KeyStoreException if the alias holds another kind of entry. The catch below wraps
            // that exception.
            keyStore.setCertificateEntry(alias, data);

            // The full store is saved, so other entries read above are kept.
            base.write(keyStore);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public Certificate read() throws IOException {
        try {
            KeyStore keyStore = base.read();
            // KeyStore.getCertificate returns null for an unknown alias. The null is turned into
            // an exception so that callers never get null back.
            Certificate cert = keyStore.getCertificate(alias);
            if (cert == null) throw new Exception(strings[1] + alias + strings[0]);

            return cert;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * The store is rebuilt on the new source through base.copy, and the alias is kept.
     */
    public DataSourceFile<Certificate> copy(DataSource source) {
        return new KeyStoreCertificateFile(base.copy(source), alias);
    }

    @Override
    public String toString() {
        return strings[3] +
                base +
                strings[2] + alias +
                '\'' + '}';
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
     * Single-char input is XORed with 's', matching key position 4 of decodeString. Other lengths
     * are returned untouched.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 's';
        return chars;
    }

    /**
     * Char i is XORed with the key at position i mod 5, so index 6 uses position 1 ('e'). The
     * input array is reused as the output.
     */
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            char charToDecode = decodedChars[i];
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 'b';
                    break;
                case 1:
                    keyChar = 'e';
                    break;
                case 2:
                    keyChar = 'j';
                    break;
                case 3:
                    keyChar = '.';
                    break;
                default:
                    keyChar = 's';
                    break;
            }
            decodedChars[i] = (char) (charToDecode ^ keyChar);
        }
        return new String(decodedChars).intern();
    }

}
