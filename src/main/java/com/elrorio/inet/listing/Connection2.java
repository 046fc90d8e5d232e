package com.elrorio.inet.listing;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A control or data connection of an FTP client: a client socket, or a server socket that accepts one.
 */
public interface Connection2 {

    /** Listens on a port from minPort to maxPort (0: any). */
    void openServer(int minPort, int maxPort, int timeout) throws ProtocolException;

    void accept(int timeout, int soLingerSec) throws ProtocolException;

    void connect(String host, int port, int connectTimeout, int soLingerSec) throws ProtocolException;

    void connectThroughProxy(String host, int port, int connectTimeout, int soLingerSec, String proxyServer,
            int proxyPort, String proxyUid, String proxyPwd, String proxyType) throws ProtocolException;

    void close();

    boolean isConnected();

    InputStream getInputStream() throws ProtocolException;

    OutputStream getOutputStream() throws ProtocolException;

    void setCompressionEnabled(boolean enabled);

    /** Sets the send buffer size of the sockets to come. */
    void setLocalPort(int sendBufferSize);

    /** Sets the receive buffer size of the sockets to come. */
    void setLocalBindPort(int receiveBufferSize);
}
