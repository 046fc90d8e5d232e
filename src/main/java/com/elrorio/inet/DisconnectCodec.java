package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_DISCONNECT: reason code, description and language tag.
 */
public class DisconnectCodec implements ExchangeMethod {
    public int getId() {
        return 1;
    }

    public Class[] getMessageClasses() {
        return new Class[] {IndexedDataMessage.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        IndexedDataMessage m = (IndexedDataMessage) message;
        UnsignedInt.writeUnsignedInt(m.getIndex(), out);
        BinaryIo.writeBytes(m.getFirstData(), out);
        BinaryIo.writeBytes(m.getSecondData(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        int reason = (int) UnsignedInt.readUnsignedInt(in);
        byte[] description = BinaryIo.readBytes(in);
        return new IndexedDataMessage(session, reason, description, BinaryIo.readBytes(in));
    }
}
