package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * SSH_MSG_CHANNEL_OPEN (RFC 4254, 5.1), sent by the client or read from the server: the channel
 * type, the sender's channel number, its window and packet size, and the type's data.
 */
public class ChannelMessage extends ByteRecordBase {
    public static final int TYPE = 90;
    /** A flag the obfuscator left, read in dead-branch checks. */
    public static int flags;

    private final String type;
    private final long senderChannel;
    private final long windowSize;
    private final long packetSize;
    private final byte[] data;

    public static ChannelMessage readFrom(InputStream in) throws IOException {
        String type = new String(BinaryIo.readBytes(in), StandardCharsets.US_ASCII);
        long sender = UnsignedInt.readUnsignedInt(in);
        long window = UnsignedInt.readUnsignedInt(in);
        long packet = UnsignedInt.readUnsignedInt(in);
        return new ChannelMessage(type, sender, window, packet, in.readAllBytes());
    }

    public ChannelMessage(String type, long senderChannel, long windowSize, long packetSize, byte[] data) {
        super(TYPE);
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

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BinaryIo.writeBytes(type.getBytes(StandardCharsets.US_ASCII), out);
        UnsignedInt.writeUnsignedInt(senderChannel, out);
        UnsignedInt.writeUnsignedInt(windowSize, out);
        UnsignedInt.writeUnsignedInt(packetSize, out);
        out.write(data);
    }
}
