package com.elrorio.inet.expect;

import java.util.EventListener;

/**
 * Listens to a {@link ConnectionSession}: its connection opened and closed, and the text it read.
 */
public interface SessionEventListener extends EventListener {

    void connected(ConnectedEvent event);

    void disconnected(DisconnectedEvent event);

    void messageReceived(DataEvent event);
}
