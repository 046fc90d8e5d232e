/*
 * Builds a KeyPair from one key entry, named by alias, in a KeyStore held by another
 * DataSourceFile. The private key comes from the entry, unlocked by its own password. The public
 * key comes from the first certificate of the entry's chain. Writing is refused. Every failure,
 * including a missing key or chain, comes back as an IOException through IOTools.ioException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Reads a {@link KeyPair key pair} from a {@link KeyStoreFile key store file}.
 * @see KeyStoreFile
 */
public class KeyStoreKeyPairFile implements DataSourceFile<KeyPair> {

    /**
     * Supplies the whole store on each read; nothing is cached here.
     */
    private final DataSourceFile<KeyStore> base;
    private final String alias;
    /**
     * Must not be null. This is the entry's key password, separate from any password the base
     * store uses.
     */
    private final String password;

    public KeyStoreKeyPairFile(DataSourceFile<KeyStore> base, String alias, String password) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(alias);
        this.alias = alias;
        Assert.notNull(password);
        this.password = password;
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
    public void write(KeyPair data) throws IOException {
        // The constant message is thrown on every call, so writeAllowed reporting true does not
        // mean a write succeeds.
        throw new IOException(strings[2]);
    }

    /**
     * Extracts a key pair from KeyStore's source entry with specified {@link #alias alias}.
     * @return the key pair stored in the entry.
     * @throws IOException if an entry with the alias does not exist in the KeyStore
     * or its content is invalid for other reason    
     */
    public KeyPair read() throws IOException {
        try {
            KeyStore keyStore = base.read();
            // KeyStore.getKey returns null when the alias is unknown or is not a key entry. A
            // wrong password or unsupported algorithm throws, and the catch below wraps it.
            PrivateKey privateKey = (PrivateKey) Cast.cast(keyStore.getKey(alias, password.toCharArray()));
            // Turns the null lookup into an exception so that read never returns null.
            if (privateKey == null) throw new Exception(strings[0] + alias + strings[1]);

            // A null or empty chain makes the next line throw a runtime exception. The catch
            // converts it like any other failure.
            Certificate[] certificateChain = keyStore.getCertificateChain(alias);
            // Only the leaf certificate, index 0, is used. Its public key is assumed to belong
            // with the private key just read.
            PublicKey publicKey = certificateChain[0].getPublicKey();
            
            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * The store is rebuilt on the new source, and the alias and entry password are kept.
     */
    public DataSourceFile<KeyPair> copy(DataSource source) {
        return new KeyStoreKeyPairFile(base.copy(source), alias, password);
    }

    @Override
    public String toString() {
        return strings[4] +
                base +
                strings[3] + alias +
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
    
    /**
     * XORs a single-char input with a tab, the key char decodeString uses at position 4. Longer or
     * empty input is unchanged.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= '\t';
        return chars;
    }

    /**
     * Char i is XORed with the key at position i mod 5, so index 4 uses a tab. The result is
     * written back into the same array.
     */
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            char charToDecode = decodedChars[i];
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '+';
                    break;
                case 1:
                    keyChar = '*';
                    break;
                case 2:
                    keyChar = 'T';
                    break;
                case 3:
                    keyChar = 'w';
                    break;
                default:
                    keyChar = '\t';
                    break;
            }
            decodedChars[i] = (char) (charToDecode ^ keyChar);
        }
        return new String(decodedChars).intern();
    }

}
