package com.elrorio;

/**
 * Thrown when a directory synchronisation fails or is cancelled.
 */
public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
