package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request that opens a directory (packet 11: request id, path).
 */
public class ListingGuard implements EventHandler2 {
    public int getId() {
        return 11;
    }

    public Class[] getTypes() {
        return new Class[] {ByteDataCommand.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        ByteDataCommand m = (ByteDataCommand) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new ByteDataCommand(session, id, BinaryIo.readBytes(in));
    }
}
