package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXDH_REPLY: the server's host key, Diffie-Hellman public value f and the exchange hash signature.
 */
public class ExchangeMethodTwo implements ExchangeMethod {
    public int getId() {
        return 31;
    }

    public Class[] getMessageClasses() {
        return new Class[] {DhReplyMessage.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        DhReplyMessage m = (DhReplyMessage) message;
        BinaryIo.writeBytes(m.getHostKey(), out);
        BinaryIo.writeBytes(m.getPublicValue(), out);
        BinaryIo.writeBytes(m.getSignature(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        byte[] hostKey = BinaryIo.readBytes(in);
        byte[] f = BinaryIo.readBytes(in);
        return new DhReplyMessage(session, hostKey, f, BinaryIo.readBytes(in));
    }
}
