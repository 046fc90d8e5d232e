package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;

public class Connector2 {
    private ClientSettings clientSettings;
    private ConnectionParameters connectionParameters;

    public Connector2(ConnectionParameters connectionParameters, ClientSettings clientSettings) {
        this.connectionParameters = connectionParameters;
        this.clientSettings = clientSettings;
    }

    public void registerMessage(int value, Class classValue) {
    }

    public ByteRecordBase readMessage() {
        return null;
    }

    public void register(int value, Class classValue) {
    }

    public void send(Object value) {
    }
}
