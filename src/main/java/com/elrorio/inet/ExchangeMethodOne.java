package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXDH_INIT: the client's Diffie-Hellman public value e.
 */
public class ExchangeMethodOne implements ExchangeMethod {
    public int getId() {
        return 30;
    }

    public Class[] getMessageClasses() {
        return new Class[] {DhInitMessage.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        DhInitMessage m = (DhInitMessage) message;
        BinaryIo.writeBytes(m.getPublicValueBytes(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        return new DhInitMessage(session, BinaryIo.readBytes(in));
    }
}
