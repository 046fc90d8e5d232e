package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_DATA as the client sends it: the recipient channel and the data.
 */
public class ChunkMessage extends ByteRecordBase {
    public static final int TYPE = 94;

    private final long recipientChannel;
    private final byte[] data;

    public ChunkMessage(long recipientChannel, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.data = data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeUnsignedIntChecked(recipientChannel, out);
        BinaryIo.writeBytes(data, out);
    }
}
