package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request for a path's attributes, not following a last link (packet 7: request id, path).
 */
public class DirectoryStep implements EventHandler2 {
    public int getId() {
        return 7;
    }

    public Class[] getTypes() {
        return new Class[] {TextEvent.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        TextEvent m = (TextEvent) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new TextEvent(session, id, BinaryIo.readBytes(in));
    }
}
