package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_SERVICE_REQUEST: the name of the service asked for.
 */
public class HostKeyAlgorithmHandler implements ExchangeMethod {
    public int getId() {
        return 5;
    }

    public Class[] getMessageClasses() {
        return new Class[] {TextDataCommand.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        TextDataCommand m = (TextDataCommand) message;
        BinaryIo.writeBytes(m.getData(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        return new TextDataCommand(session, BinaryIo.readBytes(in));
    }
}
