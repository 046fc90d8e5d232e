package com.elrorio.inet.util.connection;

import javax.net.ssl.SSLSocketFactory;

public class SSLSocketConnection implements Connection {
    private boolean shutdownSSL;
    private Object socket;
    private boolean owner;
    private SSLSocketFactory sSLSocketFactory;
    private SocketConnection socketConnection;

    public SSLSocketConnection(SocketConnection socketConnection, SSLSocketFactory sSLSocketFactory) {
        this.socketConnection = socketConnection;
        this.sSLSocketFactory = sSLSocketFactory;
    }

    public void setOwner(boolean flag) {
        this.owner = flag;
    }

    public Object getSocket() {
        return socket;
    }

    public void setShutdownSSL(boolean flag) {
        this.shutdownSSL = flag;
    }

    public Object toSocketConnection() {
        return null;
    }

    public void close() {
    }
}
