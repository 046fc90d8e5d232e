package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the status reply of a request id and code (packet 101: request id, code, empty message and language).
 */
public class ArgumentGuard implements EventHandler2 {
    public int getId() {
        return 101;
    }

    public Class[] getTypes() {
        return new Class[] {IndexedEvent.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        IndexedEvent m = (IndexedEvent) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        UnsignedInt.writeInt(m.getIndex(), out);
        BinaryIo.writeBytes(new byte[0], out);
        BinaryIo.writeBytes(new byte[0], out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        int code = UnsignedInt.readIntValue(in);
        BinaryIo.readBytes(in);
        BinaryIo.readBytes(in);
        return new IndexedEvent(session, id, code);
    }
}
