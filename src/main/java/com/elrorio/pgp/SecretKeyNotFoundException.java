package com.elrorio.pgp;

/**
 * Thrown when the secret key a message was encrypted for is not in the key ring.
 */
public class SecretKeyNotFoundException extends Exception {

    private final long keyId;

    public SecretKeyNotFoundException(long keyId, Throwable cause) {
        super(Long.toHexString(keyId), cause);
        this.keyId = keyId;
    }

    public long getKeyId() {
        return keyId;
    }
}
