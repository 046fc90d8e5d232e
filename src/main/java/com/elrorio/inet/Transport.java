package com.elrorio.inet;

import java.io.IOException;

/**
 * The transport of an SSH client connection: global requests, channels, the connection's ends.
 * The client side of the SSH transport (its key exchange and packet loop) is not in the tree: each
 * call that would need it fails with an {@link IOException} (or an {@link UnsupportedOperationException}
 * where none may be thrown).
 */
public abstract class Transport {
    private static final String MISSING = "SSH client transport";

    private final ProxyConnector proxyConnector;
    protected TransportHandler handler;
    protected final LogOptions options;
    private long lastChannel;

    public Transport(ProxyConnector proxyConnector, LogOptions options) {
        this.proxyConnector = proxyConnector;
        this.options = options;
    }

    public DataPacket request(String name, boolean wantReply, byte[] data) throws IOException {
        throw new IOException(MISSING);
    }

    public synchronized long nextChannelId() {
        return lastChannel++;
    }

    public ChannelConfirmation openChannel(ChannelMessage message) throws IOException {
        throw new IOException(MISSING);
    }

    public void send(ByteRecordBase message) throws IOException {
        throw new IOException(MISSING);
    }

    public void register(String name, SessionRegistry registry) {
        throw new UnsupportedOperationException(MISSING);
    }

    public void start() {
        throw new UnsupportedOperationException(MISSING);
    }

    public String getRemoteAddress() {
        throw new UnsupportedOperationException(MISSING);
    }

    public int getRemotePort() {
        throw new UnsupportedOperationException(MISSING);
    }

    public String getLocalAddress() {
        throw new UnsupportedOperationException(MISSING);
    }

    public int getLocalPort() {
        throw new UnsupportedOperationException(MISSING);
    }

    public void close() {
    }
}
