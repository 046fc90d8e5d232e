package com.elrorio.inet.expect;

import com.elrorio.inet.Channel;
import com.elrorio.inet.ConnectionManager;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A channel of an SSH connection as a {@link Connection}: what an SFTP session or an SCP
 * transfer reads and writes. Closing it closes the channel, and the SSH connection where the
 * connection serves this channel alone.
 */
public class Connection2 implements Connection {

    private final ConnectionManager transport;
    private final Channel channel;
    private final boolean closeTransport;
    private long timeout = 0;

    /**
     * @param closeTransport whether closing this connection closes the SSH connection too
     */
    public Connection2(ConnectionManager transport, Channel channel, boolean closeTransport) {
        Assert.notNull(transport);
        Assert.notNull(channel);
        this.transport = transport;
        this.channel = channel;
        this.closeTransport = closeTransport;
    }

    public Channel getChannel() {
        return channel;
    }

    /** The SSH connection the channel runs over. */
    public ConnectionManager getTransport() {
        return transport;
    }

    public String getRemoteAddress() {
        return transport.getRemoteAddress();
    }

    public int getRemotePort() {
        return transport.getRemotePort();
    }

    public String getLocalAddress() {
        return transport.getLocalAddress();
    }

    public int getLocalPort() {
        return transport.getLocalPort();
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public InputStream getInputStream() throws IOException {
        return channel.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return channel.getOutputStream();
    }

    /** Whether the channel is encrypted: an SSH channel always is. */
    public boolean isProtected() {
        return true;
    }

    public void close() {
        channel.close();
        if (closeTransport) {
            transport.close();
        }
    }

    public boolean isClosed() {
        return channel.isClosed();
    }
}
