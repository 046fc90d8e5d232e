package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of one channel request of the SSH connection protocol (SSH_MSG_CHANNEL_REQUEST, see
 * {@link ConnectionService}): its request name, the message classes it writes, and how the fields after
 * the recipient channel, the name and the want-reply flag are written and read.
 */
public interface MessageCodec {
    String getName();

    Class[] getMessageClasses();

    void write(PendingMessage message, OutputStream out) throws IOException;

    PendingMessage read(Session session, long channel, boolean wantReply, InputStream in) throws IOException;
}
