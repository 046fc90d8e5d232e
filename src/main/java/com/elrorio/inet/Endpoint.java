package com.elrorio.inet;

public class Endpoint {
    private Object type;
    private int port;
    private byte[] address;
    private MessageType messageType;
    private int value;
    private byte[] bytes;

    public Endpoint(byte[] bytes, int value, MessageType messageType) {
        this.bytes = bytes;
        this.value = value;
        this.messageType = messageType;
    }

    public byte[] getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public Object getType() {
        return type;
    }
}
