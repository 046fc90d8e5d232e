/*
 * Parses a PKCS#8 private key and rebuilds the matching public key so both can be returned as a
 * KeyPair. read loads the whole stream into a byte array, lets a KeyFactory for the algorithm in
 * strings[0] decode the private key, then derives the public value from the key's own parameters.
 * It also reads the static JCEKeyStoreReader.toggle and may rewrite it, depending on
 * AbstractEvent.counter, so its calls change state that other classes in this package share.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Reads DSA Key-Pair encoded in PKCS#8 format
 */
public class DSAKeyPairReader implements DataReader<KeyPair> {

    /**
     * Provider name for KeyFactory.getInstance; null, or any value StringTools.isValidString
     * rejects, makes read use the default provider lookup.
     */
    private final String provider;

    /**
     *
     * @param provider {@link java.security.Provider} java provider name or <code>null</code> to use default
     * Java provider
     */
    public DSAKeyPairReader(String provider) {
        this.provider = provider;
    }

    public KeyPair read(InputStream inputStream) throws IOException {
        // The flag is captured before any work, and the later write is based on this snapshot
        // rather than on the field's value at that time.
        boolean previousToggle = JCEKeyStoreReader.toggle;
        // The stream is read outside the try, so an IOException from it propagates unchanged
        // instead of passing through IOTools.ioException.
        byte[] encoded = IOTools.read(new byte[inputStream.available()], inputStream);
        KeyPair keyPair;
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
            KeyFactory keyFactory;
            if (StringTools.isValidString(provider)) {
                keyFactory = KeyFactory.getInstance(strings[0], provider);
            } else {
                keyFactory = KeyFactory.getInstance(strings[0]);
            }
            DSAPrivateKey privateKey = Cast.cast(keyFactory.generatePrivate(spec));
            DSAParams dsaParams = privateKey.getParams();
            // The public value is y = g^x mod p, computed from the private key's own parameters;
            // for example p = 23, g = 4, x = 3 gives 64 mod 23 = 18.
            BigInteger publicValue = dsaParams.getG().modPow(privateKey.getX(), dsaParams.getP());
            DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(publicValue, dsaParams.getP(), dsaParams.getQ(), dsaParams.getG());
            // The same factory builds the public key, so both halves of the pair come from one
            // provider.
            PublicKey publicKey = keyFactory.generatePublic(dsaPublicKeySpec);
            keyPair = new KeyPair(publicKey, privateKey);
        } catch (Exception exception) {
            throw IOTools.ioException(exception);
        }
        // flips the shared flag while the event counter is set
        if (AbstractEvent.counter != 0) {
            // Reached only when parsing succeeded, since every failure throws first; the flag
            // becomes the negation of the snapshot taken at the start.
            JCEKeyStoreReader.toggle = !previousToggle;
        }
        return keyPair;
    }

    @Override
    public String toString() {
        // provider is joined by string concatenation, so a null provider appears as the text null.
        return strings[1] + provider + '\'' + '}';
    }

    private static final String[] strings = new String[] {
            /* [  0] */ decode(decodeChars("")),
            /* [  1] */ decode(decodeChars(""))
    };

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 119);
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5, and the
     * result is interned so equal strings share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0 ? 16 : i % 5 == 1 ? 17 : i % 5 == 2 ? 83 : i % 5 == 3 ? 98 : 119)));
        }
        return new String(chars).intern();
    }

}
