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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * The first host key algorithm an SSH client offers (see {@link AlgorithmRegistry}): DSA keys, and
 * signatures as the SSH transport carries them (r and s, 20 bytes each).
 */
public class PrimaryHostKeyAlgorithm extends HostKeyAlgorithm {
    // The algorithm's SSH name and its charset, hidden like those of the RSA codec.
    private static final String NAME = "";
    private static final String CHARSET = "";
    private static final String KEY_ALGORITHM = "DSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withDSA";
    private static final int PART_LENGTH = 20;

    public PrimaryHostKeyAlgorithm() {
        super(NAME);
    }

    public PublicKey decodePublicKey(byte[] data) throws KeyCodecException {
        Assert.notNull(data);
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            Assert.isTrue(new String(BinaryIo.readBytes(in), CHARSET).equals(NAME), NAME);
            BigInteger p = BinaryIo.readBigInteger(in);
            BigInteger q = BinaryIo.readBigInteger(in);
            BigInteger g = BinaryIo.readBigInteger(in);
            BigInteger y = BinaryIo.readBigInteger(in);
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new DSAPublicKeySpec(y, p, q, g));
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    public byte[] encodePublicKey(PublicKey publicKey) throws KeyCodecException {
        Assert.isTrue(publicKey instanceof DSAPublicKey, NAME);
        DSAPublicKey key = (DSAPublicKey) publicKey;
        DSAParams params = key.getParams();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            BinaryIo.writeBytes(NAME.getBytes(CHARSET), out);
            BinaryIo.writeBigInteger(params.getP(), out);
            BinaryIo.writeBigInteger(params.getQ(), out);
            BinaryIo.writeBigInteger(params.getG(), out);
            BinaryIo.writeBigInteger(key.getY(), out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    public byte[] unwrapPayload(byte[] data) throws KeyCodecException {
        Assert.notNull(data);
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            Assert.isTrue(new String(BinaryIo.readBytes(in), CHARSET).equals(NAME), NAME);
            return BinaryIo.readBytes(in);
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    public byte[] sign(byte[] content, PrivateKey key) throws KeyCodecException {
        Assert.notNull(content);
        Assert.notNull(key);
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(key);
            signature.update(content);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BinaryIo.writeBytes(NAME.getBytes(CHARSET), out);
            BinaryIo.writeBytes(toRaw(signature.sign()), out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    public void verify(byte[] signature, byte[] content, PublicKey key) throws KeyCodecException {
        boolean valid;
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            sig.update(content);
            valid = sig.verify(toDer(signature));
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
        if (!valid) {
            throw new KeyCodecException(NAME);
        }
    }

    public KeyPair generateKeyPair2() throws KeyCodecException {
        try {
            return KeyPairGenerator.getInstance(KEY_ALGORITHM).generateKeyPair();
        } catch (Exception e) {
            throw new KeyCodecException(e);
        }
    }

    // DER SEQUENCE { INTEGER r, INTEGER s } -> r || s, each of 20 bytes
    private static byte[] toRaw(byte[] der) {
        int offset = 2;
        int rLength = der[offset + 1];
        BigInteger r = new BigInteger(1, copy(der, offset + 2, rLength));
        offset += 2 + rLength;
        BigInteger s = new BigInteger(1, copy(der, offset + 2, der[offset + 1]));
        byte[] raw = new byte[2 * PART_LENGTH];
        place(r, raw, 0);
        place(s, raw, PART_LENGTH);
        return raw;
    }

    // r || s -> DER SEQUENCE { INTEGER r, INTEGER s }
    private static byte[] toDer(byte[] raw) {
        byte[] r = new BigInteger(1, copy(raw, 0, PART_LENGTH)).toByteArray();
        byte[] s = new BigInteger(1, copy(raw, PART_LENGTH, PART_LENGTH)).toByteArray();
        byte[] der = new byte[6 + r.length + s.length];
        der[0] = 0x30;
        der[1] = (byte) (4 + r.length + s.length);
        der[2] = 0x02;
        der[3] = (byte) r.length;
        System.arraycopy(r, 0, der, 4, r.length);
        der[4 + r.length] = 0x02;
        der[5 + r.length] = (byte) s.length;
        System.arraycopy(s, 0, der, 6 + r.length, s.length);
        return der;
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return part;
    }

    private static void place(BigInteger value, byte[] raw, int offset) {
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, PART_LENGTH);
        System.arraycopy(bytes, bytes.length - length, raw, offset + PART_LENGTH - length, length);
    }
}
