package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION (RFC 4254, 5.1): the channel number of the side that asked, and
 * the confirming side's channel number, window and largest packet.
 */
public class ChannelConfirmation extends ByteRecordBase {
    public static final int TYPE = 91;

    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;

    public static ChannelConfirmation readFrom(InputStream in) throws IOException {
        long recipient = UnsignedInt.readUnsignedInt(in);
        long sender = UnsignedInt.readUnsignedInt(in);
        long window = UnsignedInt.readUnsignedInt(in);
        return new ChannelConfirmation(recipient, sender, window, UnsignedInt.readUnsignedInt(in));
    }

    public ChannelConfirmation(long recipientChannel, long senderChannel, long initialWindowSize, long maxPacketSize) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
    }

    public long getRecipientChannel() {
        return recipientChannel;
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

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeUnsignedInt(recipientChannel, out);
        UnsignedInt.writeUnsignedInt(senderChannel, out);
        UnsignedInt.writeUnsignedInt(initialWindowSize, out);
        UnsignedInt.writeUnsignedInt(maxPacketSize, out);
    }
}
