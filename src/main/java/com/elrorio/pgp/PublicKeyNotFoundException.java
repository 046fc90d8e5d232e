package com.elrorio.pgp;

/**
 * Thrown when the public key a message was signed with is not in the key ring.
 */
public class PublicKeyNotFoundException extends Exception {

    private final long keyId;

    public PublicKeyNotFoundException(long keyId, Throwable cause) {
        super(Long.toHexString(keyId), cause);
        this.keyId = keyId;
    }

    public long getKeyId() {
        return keyId;
    }
}
