package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request that creates a directory (packet 14: request id, path, attributes).
 */
public class ProtocolHandler2 implements EventHandler2 {
    public int getId() {
        return 14;
    }

    public Class[] getTypes() {
        return new Class[] {ContentCommand.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        ContentCommand m = (ContentCommand) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getContent(), out);
        AttributesIo.write(m.getSource(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] path = BinaryIo.readBytes(in);
        return new ContentCommand(session, id, path, AttributesIo.read(in));
    }
}
