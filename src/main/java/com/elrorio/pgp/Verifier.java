package com.elrorio.pgp;

/**
 * Checks detached signatures.
 */
public interface Verifier {

    /** @throws VerificationException where the signature is not one of the keys' over the data */
    void process(byte[] data, byte[] signature) throws VerificationException;

    class VerificationException extends Exception {

        public VerificationException(String message) {
            super(message);
        }

        public VerificationException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
