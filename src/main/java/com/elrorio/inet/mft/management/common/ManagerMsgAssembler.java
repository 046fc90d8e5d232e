package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads the body of one kind of manager message; the message channel frames it
 * with the message type and id.
 */
public interface ManagerMsgAssembler {

    int getMessageType();

    Class getMessageClass();

    void store(ManagerMsg message, OutputStream output) throws IOException;

    ManagerMsg restore(Session session, long id, InputStream input) throws IOException;
}
