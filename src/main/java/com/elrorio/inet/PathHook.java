package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the request that sets a file's attributes by its path (packet 9: request id, path, attributes).
 */
public class PathHook implements EventHandler2 {
    private static final String ENCODING = "UTF-8";

    public int getId() {
        return 9;
    }

    public Class[] getTypes() {
        return new Class[] {AppendRequest.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        AppendRequest m = (AppendRequest) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeString(m.getPath(), ENCODING, out);
        AttributesIo.write(m.getAttributes(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        String path = BinaryIo.readString(in, ENCODING);
        return new AppendRequest(session, id, path, AttributesIo.read(in));
    }
}
