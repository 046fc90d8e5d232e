package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;

/**
 * Certifies public keys with a signing key.
 */
public interface KeySigner {

    /** @return the key with the certification added */
    PGPPublicKey sign(PGPPublicKey publicKey) throws SignException;

    class SignException extends Exception {

        public SignException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
