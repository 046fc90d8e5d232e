package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of one sign-in method of the SSH user authentication (SSH_MSG_USERAUTH_REQUEST, see
 * {@link BaseHandler}): its method name, the message classes it writes, and how the method's fields
 * after the user, service and method names are written and read.
 */
public interface ProtocolCodec {
    String getName();

    Class[] getMessageClasses();

    void write(PendingMessage message, OutputStream out) throws IOException;

    PendingMessage read(Session session, byte[] user, byte[] service, InputStream in) throws IOException;
}
