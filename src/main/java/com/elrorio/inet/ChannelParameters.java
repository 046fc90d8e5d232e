package com.elrorio.inet;

/**
 * The two ends of an open channel: its type, the client's channel number, window and packet size,
 * and the server's.
 */
public class ChannelParameters {
    private final String type;
    private final long localId;
    private final long localWindow;
    private final long localPacketSize;
    private final long remoteId;
    private final long remoteWindow;
    private final long remotePacketSize;

    public ChannelParameters(String type, long localId, long localWindow, long localPacketSize,
            long remoteId, long remoteWindow, long remotePacketSize) {
        this.type = type;
        this.localId = localId;
        this.localWindow = localWindow;
        this.localPacketSize = localPacketSize;
        this.remoteId = remoteId;
        this.remoteWindow = remoteWindow;
        this.remotePacketSize = remotePacketSize;
    }

    public String getType() {
        return type;
    }

    public long getLocalId() {
        return localId;
    }

    public long getLocalWindow() {
        return localWindow;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public long getRemoteWindow() {
        return remoteWindow;
    }

    /** @return the most the server sends in one packet: a reader's buffer */
    public long getReadBufferSize() {
        return localPacketSize;
    }

    /** @return the most the server takes in one packet: a writer's buffer */
    public long getWriteBufferSize() {
        return remotePacketSize;
    }
}
