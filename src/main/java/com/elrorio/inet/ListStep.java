package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the attributes reply (packet 105: request id, attributes).
 */
public class ListStep implements EventHandler2 {
    public int getId() {
        return 105;
    }

    public Class[] getTypes() {
        return new Class[] {TargetCommand.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        TargetCommand m = (TargetCommand) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        AttributesIo.write(m.getTarget(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new TargetCommand(session, id, AttributesIo.read(in));
    }
}
