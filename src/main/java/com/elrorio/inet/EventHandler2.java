package com.elrorio.inet;

import java.io.IOException;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

/**
 * The codec of one packet type of a channel's file protocol (see {@link MessageChannel2}): its type
 * number, the message classes it writes, and how a message's fields are written and read after the
 * type byte.
 */
public interface EventHandler2 {
    int getId();

    Class[] getTypes();

    void write(PendingMessage message, BufferOutputStream out) throws IOException;

    PendingMessage read(Session session, BufferInputStream in) throws IOException;
}
