package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request for a file's attributes (packet 17: request id, path).
 */
public class AuthStep implements EventHandler2 {
    private static final String ENCODING = "UTF-8";

    public int getId() {
        return 17;
    }

    public Class[] getTypes() {
        return new Class[] {ListRequest.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        ListRequest m = (ListRequest) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeString(m.getPath(), ENCODING, out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        return new ListRequest(session, id, BinaryIo.readString(in, ENCODING));
    }
}
