package com.elrorio.inet;

/**
 * A host address and port, as the peer names them for a data connection.
 */
public class Address {
    private final int port;
    private final byte[] addressBytes;

    public Address(byte[] addressBytes, int port) {
        this.addressBytes = addressBytes;
        this.port = port;
    }

    public byte[] getAddressBytes() {
        return addressBytes;
    }

    public int getPort() {
        return port;
    }
}
