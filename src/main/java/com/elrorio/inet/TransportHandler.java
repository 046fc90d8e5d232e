package com.elrorio.inet;

/**
 * Reads the server's messages of a client connection in a thread of its own and hands them to the
 * connection (see {@link Transport}), until the connection ends.
 */
public class TransportHandler implements Runnable {
    private final ConnectionManager connectionManager;

    public TransportHandler(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public void run() {
        connectionManager.readMessages();
    }
}
