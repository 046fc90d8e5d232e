package com.elrorio.inet.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Where and how to open a client socket: host, port, connect timeout, buffer sizes and an optional proxy.
 */
public class ConnectionParameters {

    private final String host;

    private final int port;

    private final int connectionTimeout;

    private String proxyHost;

    private int proxyPort;

    private String proxyUserId;

    private String proxyPassword;

    private String proxyType;

    private int sendBuffer = -1;

    private int receiveBuffer = -1;

    public ConnectionParameters(String host, int port) {
        this(host, port, 0);
    }

    public ConnectionParameters(String host, int port, int connectionTimeout) {
        this.host = host;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
    }

    public ConnectionParameters(String host, int port, int connectionTimeout, String proxyHost, int proxyPort,
            String proxyUserId, String proxyPassword, String proxyType) {
        this(host, port, connectionTimeout);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    /**
     * Opens the socket: through the proxy where one is set, else directly, within the connect timeout.
     */
    public Socket createSocket() throws IOException {
        if (proxyHost != null && proxyHost.length() > 0) {
            return TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId,
                proxyPassword, proxyType);
        }
        Socket socket = new Socket();
        if (sendBuffer > 0) {
            socket.setSendBufferSize(sendBuffer);
        }
        if (receiveBuffer > 0) {
            socket.setReceiveBufferSize(receiveBuffer);
        }
        socket.connect(new InetSocketAddress(host, port), connectionTimeout);
        return socket;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    public void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }
}
