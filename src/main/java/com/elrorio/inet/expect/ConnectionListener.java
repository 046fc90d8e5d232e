package com.elrorio.inet.expect;

/**
 * Listens to the session channel of a {@link ConnectionSession}: when the remote side closes
 * it (the shell ended), the session's listeners learn that it is disconnected.
 */
public class ConnectionListener {

    private final ConnectionSession session;

    public ConnectionListener(ConnectionSession session) {
        this.session = session;
    }

    /** The channel was closed. */
    public void channelClosed() {
        session.fireDisconnected();
    }
}
