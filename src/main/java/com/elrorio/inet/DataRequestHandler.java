package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the read request (packet 5: request id, handle, offset, length).
 */
public class DataRequestHandler implements EventHandler2 {
    public int getId() {
        return 5;
    }

    public Class[] getTypes() {
        return new Class[] {DataBlockRequest.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        DataBlockRequest m = (DataBlockRequest) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
        OffsetStreams.writeLong(m.getOffset(), out);
        UnsignedInt.writeInt(m.getLength(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] handle = BinaryIo.readBytes(in);
        long offset = OffsetStreams.readLong(in);
        return new DataBlockRequest(session, id, handle, offset, UnsignedInt.readIntValue(in));
    }
}
