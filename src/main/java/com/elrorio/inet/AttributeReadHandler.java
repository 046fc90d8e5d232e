package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request for a path's canonical name (packet 16: request id, path).
 */
public class AttributeReadHandler implements EventHandler2 {
    private static final String ENCODING = "UTF-8";

    public int getId() {
        return 16;
    }

    public Class[] getTypes() {
        return new Class[] {EncodedDataCommand.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        EncodedDataCommand m = (EncodedDataCommand) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeString(m.getText(), ENCODING, out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new EncodedDataCommand(session, id, BinaryIo.readString(in, ENCODING));
    }
}
