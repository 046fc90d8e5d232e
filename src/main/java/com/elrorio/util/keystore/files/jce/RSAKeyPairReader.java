/*
 * Parses a PKCS#8 private key and rebuilds its public key to return both as a KeyPair. read copies
 * the stream into a byte array, has a KeyFactory for the algorithm in strings[1] decode the
 * private key, then asks that factory for the key's CRT form to obtain the public exponent. The
 * modulus and that exponent give the public key, so the pair needs no second input.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Reads RSA Key-Pair encoded in PKCS#8 format
 */
public class RSAKeyPairReader implements DataReader<KeyPair> {

    /**
     * Provider name for KeyFactory.getInstance; null selects the default lookup.
     */
    private final String provider;

    /**
     *
     * @param provider {@link java.security.Provider} java provider name or <code>null</code> to use default
     * Java provider
     */
    public RSAKeyPairReader(String provider) {
        this.provider = provider;
    }

    public KeyPair read(InputStream inputStream) throws IOException {
        // The stream is read before the try, so an IOException here propagates unchanged rather
        // than through IOTools.ioException.
        byte[] encoded = new byte[inputStream.available()];
        encoded = IOTools.read(encoded, inputStream);
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
            KeyFactory keyFactory;
            if (StringTools.isValidString(provider)) {
                keyFactory = KeyFactory.getInstance(strings[1], provider);
            } else {
                keyFactory = KeyFactory.getInstance(strings[1]);
            }
            RSAPrivateKey privateKey = Cast.cast(keyFactory.generatePrivate(spec));
            // RSAPrivateKey exposes the modulus but not the public exponent, so the CRT spec is
            // requested to get it; a key the factory cannot convert causes
            // InvalidKeySpecException, which the catch wraps.
            RSAPrivateCrtKeySpec privateCrtKeySpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
            // Modulus and public exponent form the public key; for example n = 3233 from 61 × 53
            // with e = 17 gives the spec (3233, 17).
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privateKey.getModulus(), privateCrtKeySpec.getPublicExponent());
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            return new KeyPair(publicKey, privateKey);
        } catch (Exception exception) {
            throw IOTools.ioException(exception);
        }
    }

    @Override
    public String toString() {
        // provider is joined by string concatenation, so null appears as the text null.
        return strings[0] + provider + '\'' + '}';
    }

    private static final String[] strings = new String[] {
            /* [  0] */ decode(decodeChars("")),
            /* [  1] */ decode(decodeChars(""))
    };

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 92);
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five constants picked by its index modulo 5, and the
     * result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0 ? 32 : i % 5 == 1 ? 102 : i % 5 == 2 ? 40 : i % 5 == 3 ? 104 : 92)));
        }
        return new String(chars).intern();
    }

}
