package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request for an open file's attributes (packet 8: request id, handle).
 */
public class ListRequestStep implements EventHandler2 {
    public int getId() {
        return 8;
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
