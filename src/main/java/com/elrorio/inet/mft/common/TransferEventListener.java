package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the files the workflow actions move to and from remote servers.
 */
public interface TransferEventListener extends EventHandler {

    void handle(ExternalFileUploadEvent event);

    void handle(ExternalFileDownloadEvent event);
}
