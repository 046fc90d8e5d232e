package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_IGNORE: data the peer ignores.
 */
public class ConnectCodec implements ExchangeMethod {
    public int getId() {
        return 2;
    }

    public Class[] getMessageClasses() {
        return new Class[] {ByteArrayEvent.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        ByteArrayEvent m = (ByteArrayEvent) message;
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        return new ByteArrayEvent(session, BinaryIo.readBytes(in));
    }
}
