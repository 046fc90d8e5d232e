package com.elrorio.inet.pop3;

/**
 * Progress of a message download.
 */
public class PopProgressEvent extends java.util.EventObject {

    private final int messageNumber;

    private final long bytesRead;

    private final long totalBytes;

    public PopProgressEvent(Object source, int messageNumber, long bytesRead, long totalBytes) {
        super(source);
        this.messageNumber = messageNumber;
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
