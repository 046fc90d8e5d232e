package com.elrorio.inet.protocol;

/**
 * Follows a transfer: told of each block moved and of the end.
 */
public interface TransferListener {

    /**
     * @param length the length of the block just moved
     * @param total  the length moved so far
     * @throws TransferException to stop the transfer
     */
    void dataTransferred(Responder source, long length, long total) throws TransferException;

    void transferCompleted(Responder source, long length, Throwable error);
}
