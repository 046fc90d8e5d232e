package com.elrorio.inet.transfer;

import java.util.EventListener;

/**
 * Hears how far a {@link Responder} got, and may stop it.
 */
public interface TransferListener extends EventListener {

    /**
     * @param chunk the bytes copied since the last call
     * @param total the bytes copied so far
     * @throws TransferException to stop the transfer
     */
    void dataTransferred(Responder responder, long chunk, long total) throws TransferException;

    /**
     * @param error why the transfer ended early, or null
     */
    void transferCompleted(Responder responder, long total, Throwable error);
}
