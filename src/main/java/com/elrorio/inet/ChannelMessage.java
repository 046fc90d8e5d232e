package com.elrorio.inet;

/**
 * SSH_MSG_CHANNEL_OPEN as the client sends it: the channel type, its own channel number, the two
 * numbers that follow it (window and packet size) and the type's data.
 */
public class ChannelMessage {
    /** A flag the obfuscator left, read in dead-branch checks. */
    public static int flags;

    private final String type;
    private final long senderChannel;
    private final long windowSize;
    private final long packetSize;
    private final byte[] data;

    public ChannelMessage(String type, long senderChannel, long windowSize, long packetSize, byte[] data) {
        this.type = type;
        this.senderChannel = senderChannel;
        this.windowSize = windowSize;
        this.packetSize = packetSize;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getWindowSize() {
        return windowSize;
    }

    public long getPacketSize() {
        return packetSize;
    }

    public byte[] getData() {
        return data;
    }
}
