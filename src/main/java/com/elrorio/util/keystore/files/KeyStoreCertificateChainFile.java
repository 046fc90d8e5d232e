package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * Reads a certificate chain from a {@link KeyStoreFile key store file}.
 * @see KeyStoreFile
 */
public class KeyStoreCertificateChainFile implements DataSourceFile<Certificate[]> {

    private final DataSourceFile<KeyStore> base;
    private final String alias;

    public KeyStoreCertificateChainFile(DataSourceFile<KeyStore> base, String alias) {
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
     * Write isn't supported.
     * @throws IOException always thrown
     */
    public void write(Certificate[] data) throws IOException {
        throw new IOException(strings[4]);
    }

    /**
     * Extracts a certificate chain from a {@link KeyStoreFile keystore}'s source entry with
     * specified {@link #alias alias}.
     * @return the certificate chain stored in the entry
     * @throws IOException if an entry with the alias does not exist in the KeyStore
     * or its content is invalid for other reason
     */
    public Certificate[] read() throws IOException {
        try {
            KeyStore keyStore = base.read();
            Certificate[] certs = keyStore.getCertificateChain(alias);
            if (certs == null) throw new Exception(strings[0] + alias + strings[1]);
            return certs;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public DataSourceFile<Certificate[]> copy(DataSource source) {
        return new KeyStoreCertificateChainFile(base.copy(source), alias);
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
            decodeString(encodeChars("")),
        };
    }
    
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 25;
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            char charToDecode = decodedChars[i];
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '9';
                    break;
                case 1:
                    keyChar = '=';
                    break;
                case 2:
                    keyChar = '}';
                    break;
                case 3:
                    keyChar = 'Y';
                    break;
                default:
                    keyChar = 25;
                    break;
            }
            decodedChars[i] = (char) (charToDecode ^ keyChar);
        }
        return new String(decodedChars).intern();
    }

}
