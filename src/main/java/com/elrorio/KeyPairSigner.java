package com.elrorio;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Signs and verifies byte arrays with java.security.Signature, using one algorithm name and a held
 * key pair. The two-key constructor picks one of two preset algorithm names: it compares the
 * public key's algorithm, ignoring case, with a marker constant. The KeyPair constructor delegates
 * to the two-key one. Each sign or verify call creates a fresh Signature engine, so no engine
 * state carries between calls, and any exception is rethrown as IllegalStateException.
 */
public class KeyPairSigner implements Signer {

    private static final String defaultAlgorithm;
    private static final String markedAlgorithm;
    private final String algorithm;
    private final PublicKey publicKey;
    private final PrivateKey privateKey;
    private static final String keyAlgorithmMarker = decode(prepare(""));

    static {
        // Both preset algorithm names are resolved once, when the class loads.
        markedAlgorithm = decode(prepare(""));
        defaultAlgorithm = decode(prepare(""));
    }

    public KeyPairSigner(String algorithm, PublicKey publicKey, PrivateKey privateKey) {
        // Only the algorithm name is checked here; the keys are stored as given.
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public KeyPairSigner(PublicKey publicKey, PrivateKey privateKey) {
        // getAlgorithm is called on publicKey before delegating, so a null public key throws
        // NullPointerException here.
        this(publicKey.getAlgorithm().equalsIgnoreCase(keyAlgorithmMarker)
                ? markedAlgorithm : defaultAlgorithm,
                publicKey,
                privateKey
        );
    }

    public KeyPairSigner(KeyPair keys) {
        this(keys.getPublic(), keys.getPrivate());
    }

    public byte[] sign(byte[] data) {
        Assert.notNull(data);
        try {
            // getInstance fails for an algorithm name no installed provider supports, and the
            // catch below turns that failure into IllegalStateException.
            Signature engine = Signature.getInstance(this.algorithm);
            engine.initSign(this.privateKey);
            engine.update(data);
            return engine.sign();
        } catch (Exception e) {
            // Only the message of the original exception is kept; it is not attached as the cause.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public boolean verify(byte[] data, byte[] signature) {
        Assert.notNull(data);
        Assert.notNull(signature);
        try {
            Signature engine = Signature.getInstance(this.algorithm);
            engine.initVerify(this.publicKey);
            engine.update(data);
            // A signature that is well formed but does not match returns false. Signature bytes
            // that cannot be parsed make the engine throw, which becomes IllegalStateException.
            return engine.verify(signature);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * A one-character input is XORed with this class's own mask; any other length passes through
     * unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static String decode(char[] chars) {
        // The key cycles with the index modulo 5, for example index 3 uses key 47. The result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
