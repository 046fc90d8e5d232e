package com.elrorio;

/**
 * The failure of one of a synchronisation's worker threads.
 */
public class TransferException extends SyncException {

    public TransferException(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
