package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_UNIMPLEMENTED: the sequence number of the packet not understood.
 */
public class UpdateCodec implements ExchangeMethod {
    public int getId() {
        return 3;
    }

    public Class[] getMessageClasses() {
        return new Class[] {LongIdEventB.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        LongIdEventB m = (LongIdEventB) message;
        UnsignedInt.writeUnsignedInt(m.getId(), out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        return new LongIdEventB(session, UnsignedInt.readUnsignedInt(in));
    }
}
