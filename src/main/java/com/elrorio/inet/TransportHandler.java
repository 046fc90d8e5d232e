package com.elrorio.inet;

public class TransportHandler {
    private ConnectionManager connectionManager;

    public TransportHandler(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }
}
