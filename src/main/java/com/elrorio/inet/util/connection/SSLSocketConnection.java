package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS layer over a socket connection.
 */
public class SSLSocketConnection implements Connection {

    private final SocketConnection connection;
    private final SSLSocket socket;
    private boolean owner;
    private boolean shutdownSSL = true;

    public SSLSocketConnection(SocketConnection connection, SSLSocketFactory factory) throws IOException {
        Assert.notNull(connection);
        Assert.notNull(factory);
        this.connection = connection;
        Socket plain = connection.getSocket();
        this.socket = (SSLSocket) factory.createSocket(plain, plain.getInetAddress().getHostAddress(), plain.getPort(), false);
    }

    public SSLSocket getSocket() {
        return socket;
    }

    /**
     * @param owner whether closing this connection closes the socket beneath
     */
    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * @param shutdownSSL whether closing sends the TLS close notification
     */
    public void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    /**
     * @return the plain connection beneath
     */
    public SocketConnection toSocketConnection() {
        return connection;
    }

    public String getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    public int getRemotePort() {
        return connection.getRemotePort();
    }

    public String getLocalAddress() {
        return connection.getLocalAddress();
    }

    public int getLocalPort() {
        return connection.getLocalPort();
    }

    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        socket.setSoTimeout((int) Math.min(timeout, Integer.MAX_VALUE));
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public boolean isProtected() {
        return true;
    }

    public void close() {
        try {
            if (shutdownSSL) socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        if (owner) connection.close();
    }

    public boolean isClosed() {
        return socket.isClosed() || connection.isClosed();
    }
}
