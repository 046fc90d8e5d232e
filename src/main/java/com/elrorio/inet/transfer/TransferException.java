package com.elrorio.inet.transfer;

/**
 * A transfer its listener stopped.
 */
public class TransferException extends Exception {

    public TransferException() {
    }

    public TransferException(String message) {
        super(message);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
