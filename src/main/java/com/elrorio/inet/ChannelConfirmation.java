package com.elrorio.inet;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION as the client reads it: the server's channel number, window and
 * largest packet.
 */
public class ChannelConfirmation {
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;

    public ChannelConfirmation(long senderChannel, long initialWindowSize, long maxPacketSize) {
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }
}
