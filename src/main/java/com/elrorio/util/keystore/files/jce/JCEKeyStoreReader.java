package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.KeyStoreReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * KeyStore reader. During the read phase, it will create KeyStore using given type and
 * specified provider. On this keystore, it will call
 * {@link java.security.KeyStore#load(java.io.InputStream, char[])} method
 */
public class JCEKeyStoreReader implements KeyStoreReader {

    private final String type;
    private final String provider;

    /**
     *
     * @param type keystore type see {@link java.security.KeyStore#getInstance(String)}
     * @param provider {@link java.security.Provider} java provider name or <code>null</code> to use default
     * Java provider
     */
    public JCEKeyStoreReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    public KeyStore read(InputStream inputStream, String password) throws IOException {
        try {
            KeyStore keyStore = KeyStoreTools.create(type, provider);
            keyStore.load(inputStream, password.toCharArray());
            return keyStore;
        } catch (Exception exception) {
            throw IOTools.ioException(exception);
        }
    }

    @Override
    public String toString() {
        return strings[1] + type + '\'' + strings[0] + provider + '\'' + '}';
    }

    public static boolean toggle;

    private static final String[] strings = new String[] {
            /* [  0] */ decode(decodeChars("")),
            /* [  1] */ decode(decodeChars(""))
    };

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 72);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0 ? 74 : i % 5 == 1 ? 68 : i % 5 == 2 ? 16 : i % 5 == 3 ? 79 : 72)));
        }
        return new String(chars).intern();
    }

}
