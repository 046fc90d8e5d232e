package com.elrorio.inet.expect;

/**
 * A {@link SessionEventListener} that cares only for the text read.
 */
public abstract class DataListener implements SessionEventListener {

    public void connected(ConnectedEvent event) {
    }

    public void disconnected(DisconnectedEvent event) {
    }

    public void messageReceived(DataEvent event) {
        dataReceived(event);
    }

    public abstract void dataReceived(DataEvent event);
}
