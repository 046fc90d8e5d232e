package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of one message number of the SSH transport: the message classes it writes, and how a
 * message's payload after the number byte is written and read.
 */
public interface ExchangeMethod {
    int getId();

    Class[] getMessageClasses();

    void write(PendingMessage message, OutputStream out) throws IOException;

    PendingMessage read(Session session, InputStream in) throws IOException;
}
