package com.elrorio.inet.protocol;

/**
 * Stops a transfer.
 */
public class TransferException extends Exception {

    public TransferException() {
    }

    public TransferException(String message) {
        super(message);
    }
}
