package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request that removes a directory (packet 15: request id, path).
 */
public class ListRequestStep implements EventHandler2 {
    public int getId() {
        return 15;
    }

    public Class[] getTypes() {
        return new Class[] {BinaryPayloadMessage.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        BinaryPayloadMessage m = (BinaryPayloadMessage) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getPayload(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new BinaryPayloadMessage(session, id, BinaryIo.readBytes(in));
    }
}
