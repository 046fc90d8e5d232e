package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The channel file-protocol codec its handlers attach for the status reply of the extended requests (packet 101, {@link KeyValueCommand}).
 * The packet's field layout is not in the tree: it writes and reads nothing but refuses with an
 * {@link IOException}, which ends the channel's session.
 */
public class TrailingRequestHandler implements EventHandler2 {
    public int getId() {
        return 101;
    }

    public Class[] getTypes() {
        return new Class[] {KeyValueCommand.class};
    }

    public void write(PendingMessage message, BufferOutputStream out) throws IOException {
        throw new IOException(getClass().getSimpleName() + ": " + message.getName());
    }

    public PendingMessage read(Session session, BufferInputStream in) throws IOException {
        throw new IOException(getClass().getSimpleName());
    }
}
