package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request that sets an open file's attributes (packet 10: request id, handle, attributes).
 */
public class LoggingHook implements EventHandler2 {
    public int getId() {
        return 10;
    }

    public Class[] getTypes() {
        return new Class[] {DataEvent2.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        DataEvent2 m = (DataEvent2) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
        AttributesIo.write(m.getDataType(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] handle = BinaryIo.readBytes(in);
        return new DataEvent2(session, id, handle, AttributesIo.read(in));
    }
}
