package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request that removes a directory (packet 15: request id, path).
 */
public class PayloadEventCodec implements EventHandler2 {
    public int getId() {
        return 15;
    }

    public Class[] getTypes() {
        return new Class[] {PayloadEvent.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        PayloadEvent m = (PayloadEvent) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getPayload(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new PayloadEvent(session, id, BinaryIo.readBytes(in));
    }
}
