/*
 * Reads an RSA key pair out of an EncryptedValue. Its data holds one byte field, and that field
 * holds the public exponent, the private exponent and the modulus in that order. These become
 * public and private RSA specs that share the modulus. buildKeyPair also increments
 * AbstractKeyPairReader's static counter when AbstractEvent.mode is nonzero.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Decoder for an RSA key pair stored in a binary blob.
 */
public class RsaKeyPairDecoder extends AbstractKeyPairReader {

    private static final String algorithmName = decodeString(decodeChars(""));

    @Override
    protected String getKeyType() {
        return algorithmName;
    }
    
    @Override
    protected KeyPairSpec buildKeyPair(EncryptedValue encryptedKey) throws IOException {
        // The static counter is read at entry and stored back only after the specs are built. If
        // parsing throws, the counter stays unchanged.
        int counter = AbstractKeyPairReader.counter;
        DataReader2 dr = new DataReader2(new ByteArrayInputStream(encryptedKey.getData()));
        // The outer reader only unwraps one byte field; all key numbers come from this inner
        // field.
        DataReader2 dr2 = new DataReader2(new ByteArrayInputStream(dr.readBytes()));

        // Field order is public exponent, private exponent, modulus; reading them in another order
        // would give wrong keys.
        BigInteger publicExponent = dr2.readBigInteger();
        BigInteger privateExponent = dr2.readBigInteger();
        BigInteger modulus = dr2.readBigInteger();

        // Both specs use the same modulus and are tagged with algorithmName.
        KeyPairSpec keyPair = new KeyPairSpec(algorithmName, new RSAPublicKeySpec(modulus, publicExponent),
                new RSAPrivateKeySpec(modulus, privateExponent));
        // bumps the shared counter while AbstractEvent.mode is set
        if (AbstractEvent.mode != 0) {
            counter++;
            AbstractKeyPairReader.counter = counter;
        }
        return keyPair;
    }

    /**
     * A one-char input is XORed with 0xf first; other lengths are left alone.
     */
    private static char[] decodeChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0xf);
        }
        return chars;
    }

    /**
     * Keys 44, 117, 100, 72, 15 are chosen by index mod 5 and applied in place; the result is
     * interned.
     */
    private static String decodeString(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 44;
                    break;
                case 1:
                    x = 117;
                    break;
                case 2:
                    x = 100;
                    break;
                case 3:
                    x = 72;
                    break;
                default:
                    x = 15;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
