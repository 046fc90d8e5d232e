package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the status reply (packet 101: request id, code, message, language).
 */
public class DatagramListener implements EventHandler2 {
    public int getId() {
        return 101;
    }

    public Class[] getTypes() {
        return new Class[] {KeyValueCommand.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        KeyValueCommand m = (KeyValueCommand) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        UnsignedInt.writeInt(m.getMode(), out);
        BinaryIo.writeBytes(m.getKey(), out);
        BinaryIo.writeBytes(m.getValue(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        int code = UnsignedInt.readIntValue(in);
        byte[] message = BinaryIo.readBytes(in);
        return new KeyValueCommand(session, id, code, message, BinaryIo.readBytes(in));
    }
}
