package com.elrorio.inet;

public class Address {
    private int port;
    private byte[] addressBytes;
    private int value;
    private byte[] bytes;

    public Address(byte[] bytes, int value) {
        this.bytes = bytes;
        this.value = value;
    }

    public byte[] getAddressBytes() {
        return addressBytes;
    }

    public int getPort() {
        return port;
    }
}
