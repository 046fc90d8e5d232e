package com.elrorio.pgp;

import java.io.File;

/**
 * Decrypts (and, where verification keys are given, verifies) files and byte arrays.
 */
public interface Decrypter {

    void decrypt(File input, File output) throws DecryptionException;

    byte[] decrypt(byte[] input) throws DecryptionException;

    class DecryptionException extends Exception {

        public DecryptionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
