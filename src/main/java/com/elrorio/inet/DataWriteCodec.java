package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the write request (packet 6: request id, handle, offset, data).
 */
public class DataWriteCodec implements EventHandler2 {
    public int getId() {
        return 6;
    }

    public Class[] getTypes() {
        return new Class[] {DataWriteRequest.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        DataWriteRequest m = (DataWriteRequest) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getHandle(), out);
        OffsetStreams.writeLong(m.getOffset(), out);
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] handle = BinaryIo.readBytes(in);
        long offset = OffsetStreams.readLong(in);
        return new DataWriteRequest(session, id, handle, offset, BinaryIo.readBytes(in));
    }
}
