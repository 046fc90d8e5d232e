package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec of the client's opening packet (packet 1: the version it asks for;
 * the extension data after it is skipped), read by {@link ConnectionHandler} before a version's
 * handlers take the session.
 */
public class SessionKey implements EventHandler2 {
    public int getId() {
        return 1;
    }

    public Class[] getTypes() {
        return new Class[] {IntParamEvent.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        UnsignedInt.writeInt(((IntParamEvent) message).getCount(), out);
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        return new IntParamEvent(session, UnsignedInt.readIntValue(in));
    }
}
