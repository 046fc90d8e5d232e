package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the close request (packet 4: request id, handle).
 */
public class CommandGuard implements EventHandler2 {
    public int getId() {
        return 4;
    }

    public Class[] getTypes() {
        return new Class[] {CommandRequest.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        CommandRequest m = (CommandRequest) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getHandle(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new CommandRequest(session, id, BinaryIo.readBytes(in));
    }
}
