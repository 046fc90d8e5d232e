package com.elrorio.inet.listing;

/**
 * Hears the transfers a TransferController runs between two FTP connections.
 */
public interface TransferListener extends java.util.EventListener {

    void transferStarted(ConnectEvent event);

    void transferFinished(FinishEvent event);

    void transferFailed(ErrorEvent2 event);
}
