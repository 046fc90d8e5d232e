package com.elrorio.inet;

import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;

public interface EventHandler2 {
    Object getId();

    Class[] getTypes();

    void write(PendingMessage pendingMessage, BufferOutputStream bufferOutputStream);

    Object read(Session session, BufferInputStream bufferInputStream);

    Object getKey();
}
