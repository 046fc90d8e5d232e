package com.elrorio.pgp;

/**
 * Makes detached signatures.
 */
public interface Signer {

    /** @return the binary detached signature of the data */
    byte[] sign(byte[] data) throws SignException;

    class SignException extends Exception {

        public SignException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
