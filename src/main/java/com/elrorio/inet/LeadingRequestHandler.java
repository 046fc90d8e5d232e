package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request for the next names of a directory (packet 12: request id, handle).
 */
public class LeadingRequestHandler implements EventHandler2 {
    public int getId() {
        return 12;
    }

    public Class[] getTypes() {
        return new Class[] {DataEvent.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        DataEvent m = (DataEvent) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new DataEvent(session, id, BinaryIo.readBytes(in));
    }
}
