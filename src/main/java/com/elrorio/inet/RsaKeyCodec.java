/*
 * Provides the RSA host-key algorithm. Encoded public keys and signatures both start with a byte
 * field holding codecName. decodePublicKey and unwrapPayload check that name first.
 * decodePublicKey then reads the exponent and the modulus in the order encodePublicKey writes
 * them. sign puts the name field in front of the raw signature, while verify works on the raw
 * signature bytes. generateKeyPair2 uses the platform KeyPairGenerator without initializing it.
 * Exceptions inside each try are rethrown as a KeyCodecException wrapping the cause.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyCodec extends HostKeyAlgorithm {

    /**
     * codecName is the name passed to the superclass and also the tag written at the front of
     * every encoded key and signature.
     */
    public static final String codecName = decodeString(prepareChars(""));
    public static final String keyAlgorithm = decodeString(prepareChars(""));

    private static final String[] strings = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };
    /**
     * One algorithm name shared by sign and verify, so signatures from one check under the other.
     */
    private static final String signatureAlgorithm = decodeString(prepareChars(""));

    public RsaKeyCodec() {
        super(codecName);
    }

    @Override
    public PublicKey decodePublicKey(byte[] data) throws KeyCodecException {
        Assert.notNull(data);

        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        try {
            // The first field, decoded with the strings[0] charset, must equal codecName, or the
            // assertion fails with strings[2].
            Assert.isTrue(new String(BinaryIo.readBytes(bis), strings[0]).equals(codecName), strings[2]);
            // The exponent comes before the modulus in the data, the reverse of the
            // RSAPublicKeySpec argument order.
            BigInteger publicExponent = BinaryIo.readBigInteger(bis);
            BigInteger modulus = BinaryIo.readBigInteger(bis);
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            return keyFactory.generatePublic(rsaPublicKeySpec);
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    @Override
    public byte[] encodePublicKey(PublicKey publicKey) throws KeyCodecException {
        // Keys that are not RSA public keys are rejected before any bytes are written.
        Assert.isTrue(publicKey instanceof RSAPublicKey, strings[1]);
        RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Layout is name field, public exponent, modulus: the order decodePublicKey reads.
            BinaryIo.writeBytes(codecName.getBytes(strings[0]), bos);
            BinaryIo.writeBigInteger(rsaPublicKey.getPublicExponent(), bos);
            BinaryIo.writeBigInteger(rsaPublicKey.getModulus(), bos);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    @Override
    public byte[] unwrapPayload(byte[] data) throws KeyCodecException {
        Assert.notNull(data);

        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        try {
            Assert.isTrue(new String(BinaryIo.readBytes(bis), strings[0]).equals(codecName), strings[2]);
            // Returns the byte field after the name; for output from sign, that is the raw
            // signature.
            return BinaryIo.readBytes(bis);
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    @Override
    public byte[] sign(byte[] content, PrivateKey key) throws KeyCodecException {
        Assert.notNull(content);
        Assert.notNull(key);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(content);
            byte[] sign = signature.sign();
            // Output is the name field followed by the signature as a byte field, the form
            // unwrapPayload takes apart.
            BinaryIo.writeBytes(codecName.getBytes(strings[0]), bos);
            BinaryIo.writeBytes(sign, bos);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    @Override
    public void verify(byte[] signature, byte[] content, PublicKey key) throws KeyCodecException {
        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(key);
            sig.update(content);
            // This exception is thrown inside the try, so the catch below wraps it again in a
            // second KeyCodecException.
            if (!sig.verify(signature)) {
                throw new KeyCodecException(strings[3]);
            }
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    @Override
    public KeyPair generateKeyPair2() throws KeyCodecException {
        try {
            // No initialize call, so the key size and parameters are the provider's defaults.
            KeyPairGenerator gen = KeyPairGenerator.getInstance(keyAlgorithm);
            return gen.generateKeyPair();
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    /**
     * Only a one-char input is XORed with 0x2a first; others pass through.
     */
    private static char[] prepareChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2a);
        }
        return chars;
    }

    /**
     * XORs each char in place with 12, 121, 82, 93 or 42 by index mod 5; index 3 uses 93.
     */
    private static String decodeString(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 12;
                    break;
                case 1:
                    x = 121;
                    break;
                case 2:
                    x = 82;
                    break;
                case 3:
                    x = 93;
                    break;
                default:
                    x = 42;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
