package com.elrorio.inet.transfer;

/**
 * Follows the files of a transfer ({@link TransferSession}): its progress and its end.
 */
public interface RsaKey {

    void onUploadProgress(String fileName, long progress, long size);

    void onDownloadProgress(String fileName, long progress, long size);

    /** @param transferTime milliseconds */
    void onUploaded(String fileName, long size, long transferTime);

    /** @param transferTime milliseconds */
    void onDownloaded(String fileName, long size, long transferTime);
}
