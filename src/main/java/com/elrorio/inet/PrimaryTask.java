package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the rename request (packet 18: request id, old path, new path).
 */
public class PrimaryTask implements EventHandler2 {
    public int getId() {
        return 18;
    }

    public Class[] getTypes() {
        return new Class[] {LoginRequest.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        LoginRequest m = (LoginRequest) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
        BinaryIo.writeBytes(m.getUserBytes(), out);
        BinaryIo.writeBytes(m.getPasswordBytes(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        long id = UnsignedInt.readUnsignedInt(in);
        byte[] from = BinaryIo.readBytes(in);
        return new LoginRequest(session, id, from, BinaryIo.readBytes(in));
    }
}
