package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the extended request (packet 200: request id, the request's name; the
 * request's own data after it is skipped).
 */
public class OffsetDataCodec implements EventHandler2 {
    public int getId() {
        return 200;
    }

    public Class[] getTypes() {
        return new Class[] {OffsetDataCommand.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        OffsetDataCommand m = (OffsetDataCommand) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new OffsetDataCommand(session, id, BinaryIo.readBytes(in));
    }
}
