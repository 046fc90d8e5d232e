package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the handle reply (packet 102: request id, handle).
 */
public class ChannelPlugin implements EventHandler2 {
    public int getId() {
        return 102;
    }

    public Class[] getTypes() {
        return new Class[] {BinaryEvent2.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        BinaryEvent2 m = (BinaryEvent2) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new BinaryEvent2(session, id, BinaryIo.readBytes(in));
    }
}
