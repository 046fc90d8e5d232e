package com.elrorio;

import java.util.EventListener;

/**
 * Told what a {@link FileCopier} did and what it could not do.
 */
public interface FileCopierListener extends EventListener {

    void onTransferFailed(FileTransferFailedEvent event);

    void onStatus(MessageEvent event);

    void onTransferError(FileTransferErrorEvent event);
}
