package com.elrorio.inet;

import java.security.MessageDigest;

/**
 * The hash of a key exchange, used to derive the session's keys and IVs from the shared secret and
 * the exchange hash.
 */
public class KeyDeriver {
    private final MessageDigest digest;

    protected KeyDeriver(String algorithm) {
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (Exception e) {
            throw new IllegalStateException(algorithm, e);
        }
    }

    public void update(byte[] data) {
        digest.update(data);
    }

    public void update(byte value) {
        digest.update(value);
    }

    public byte[] digest() {
        return digest.digest();
    }

    public void reset() {
        digest.reset();
    }
}
