package com.elrorio;

/**
 * Thrown when a key or cipher operation fails.
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }
}
