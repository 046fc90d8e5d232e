package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the open request (packet 3: request id, file name, open flags, attributes).
 */
public class CommandPlugin implements EventHandler2 {
    public int getId() {
        return 3;
    }

    public Class[] getTypes() {
        return new Class[] {FileDataRequest.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        FileDataRequest m = (FileDataRequest) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getData(), out);
        UnsignedInt.writeInt(m.getFlags(), out);
        AttributesIo.write(m.getInfo(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] name = BinaryIo.readBytes(in);
        int flags = UnsignedInt.readIntValue(in);
        return new FileDataRequest(session, id, name, flags, AttributesIo.read(in));
    }
}
