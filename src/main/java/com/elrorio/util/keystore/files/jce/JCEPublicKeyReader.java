/*
 * Turns an X.509 SubjectPublicKeyInfo byte encoding into a PublicKey. read copies the stream into
 * a byte array, wraps it in an X509EncodedKeySpec and lets a KeyFactory of the configured
 * algorithm, optionally from a named provider, build the key. Nothing is cached between calls, and
 * every failure is rethrown through IOTools.ioException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Decodes X509 format encoded Public Key
 */
public class JCEPublicKeyReader implements DataReader<PublicKey> {

    /**
     * Key algorithm name handed to KeyFactory.getInstance.
     */
    private final String type;
    /**
     * Optional provider name; null or a value StringTools.isValidString rejects means the default
     * lookup.
     */
    private final String provider;

    /**
     * 
     * @param type     public key type. See
     *                 {@link java.security.KeyFactory#getInstance(String)}
     * @param provider {@link java.security.Provider} java provider name or
     *                 <code>null</code> to use default Java provider
     */
    public JCEPublicKeyReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    @Override
    public PublicKey read(InputStream inputStream) throws IOException {
        try {
            // The buffer's initial size comes from available(), and the array IOTools.read returns
            // replaces it, so the spec is built from that returned array.
            byte[] encoded = new byte[inputStream.available()];
            encoded = IOTools.read(encoded, inputStream);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
            KeyFactory keyFactory;
            // Only a provider name accepted by StringTools.isValidString is passed on; getInstance
            // then fails with NoSuchProviderException if it is not registered.
            if (StringTools.isValidString(provider)) {
                keyFactory = KeyFactory.getInstance(type, provider);
            } else {
                keyFactory = KeyFactory.getInstance(type);
            }
            // generatePublic throws InvalidKeySpecException when the bytes do not fit the
            // algorithm, which the catch below wraps.
            return keyFactory.generatePublic(spec);
        } catch (Exception exception) {
            throw IOTools.ioException(exception);
        }
    }

    @Override
    public String toString() {
        // Values are joined by string concatenation, so a null provider appears as the text null.
        return strings[0] + type + '\'' + strings[1] + provider + '\'' + '}';
    }

    private static final String[] strings = new String[] {
            /* [  0] */ decode(decodeChars("")),
            /* [  1] */ decode(decodeChars(""))
    };

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 19);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i]
                    ^ ((i % 5 == 0 ? 15 : i % 5 == 1 ? 51 : i % 5 == 2 ? 45 : i % 5 == 3 ? 37 : 19)));
        }
        return new String(chars).intern();
    }

}
