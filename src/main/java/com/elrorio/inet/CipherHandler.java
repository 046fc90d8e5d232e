package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_SERVICE_ACCEPT: the name of the service started.
 */
public class CipherHandler implements ExchangeMethod {
    public int getId() {
        return 6;
    }

    public Class[] getMessageClasses() {
        return new Class[] {BinaryDataMessage.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        BinaryDataMessage m = (BinaryDataMessage) message;
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        return new BinaryDataMessage(session, BinaryIo.readBytes(in));
    }
}
