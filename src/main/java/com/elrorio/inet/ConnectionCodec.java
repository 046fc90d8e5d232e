package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_DEBUG: always-display flag, message and language tag.
 */
public class ConnectionCodec implements ExchangeMethod {
    public int getId() {
        return 4;
    }

    public Class[] getMessageClasses() {
        return new Class[] {ByteArrayPacket.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        ByteArrayPacket m = (ByteArrayPacket) message;
        BooleanValue.writeValue(m.isSecure(), out);
        BinaryIo.writeBytes(m.getPayload(), out);
        BinaryIo.writeBytes(m.getExtra(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        boolean display = BooleanValue.readValue(in);
        byte[] message = BinaryIo.readBytes(in);
        return new ByteArrayPacket(session, display, message, BinaryIo.readBytes(in));
    }
}
