package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec its handlers attach for the write request with its data (packet 6, {@link DataEvent2}).
 * The packet's field layout is not in the tree: it writes and reads nothing but refuses with an
 * {@link IOException}, which ends the channel's session.
 */
public class LoggingHook implements EventHandler2 {
    public int getId() {
        return 6;
    }

    public Class[] getTypes() {
        return new Class[] {DataEvent2.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        throw new IOException(getClass().getSimpleName() + ": " + message.getName());
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        throw new IOException(getClass().getSimpleName());
    }
}
