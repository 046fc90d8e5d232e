package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request that removes a file (packet 13: request id, file name).
 */
public class FailureEventHandler implements EventHandler2 {
    public int getId() {
        return 13;
    }

    public Class[] getTypes() {
        return new Class[] {Envelope2.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        Envelope2 m = (Envelope2) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new Envelope2(session, id, BinaryIo.readBytes(in));
    }
}
