package com.elrorio.pgp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts (and, where a signing key is given, signs) files, byte arrays and streams.
 */
public interface Encrypter {

    void encrypt(File input, File output) throws EncryptionException;

    byte[] encrypt(byte[] input) throws EncryptionException;

    void encrypt(InputStream inputStream, OutputStream outputStream) throws EncryptionException;

    class EncryptionException extends Exception {

        public EncryptionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
