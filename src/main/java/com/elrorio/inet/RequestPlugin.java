package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request that creates a symbolic link (packet 20: request id, link path, target path).
 */
public class RequestPlugin implements EventHandler2 {
    public int getId() {
        return 20;
    }

    public Class[] getTypes() {
        return new Class[] {BytePairEvent.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        BytePairEvent m = (BytePairEvent) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getKeyBytes(), out);
        BinaryIo.writeBytes(m.getValueBytes(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] link = BinaryIo.readBytes(in);
        return new BytePairEvent(session, id, link, BinaryIo.readBytes(in));
    }
}
