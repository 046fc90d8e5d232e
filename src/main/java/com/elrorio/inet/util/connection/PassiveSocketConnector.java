package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Waits for connections on a local address and port.
 */
public class PassiveSocketConnector {

    private final String host;
    private final int port;
    private ServerSocket serverSocket;

    /**
     * @param host    the local address, or null for all
     * @param port    the port, 0 for any
     * @param backlog the queue length, or null
     * @param timeout the time to wait for a connection in milliseconds, or null
     */
    public PassiveSocketConnector(String host, int port, Integer backlog, Integer timeout) {
        this.host = host;
        this.port = port;
        this.backlog = backlog;
        this.timeout = timeout;
    }

    private final Integer backlog;
    private final Integer timeout;

    public synchronized void open() throws IOException {
        if (serverSocket != null) return;
        serverSocket = new ServerSocket(port, backlog != null ? backlog : 50,
                host != null && host.length() > 0 ? InetAddress.getByName(host) : null);
        if (timeout != null) serverSocket.setSoTimeout(timeout);
    }

    public int getPort() {
        ServerSocket socket = serverSocket;
        return socket != null ? socket.getLocalPort() : port;
    }

    /**
     * Waits for the next connection.
     */
    public Connection openConnection() throws IOException {
        open();
        return new SocketConnection(serverSocket.accept());
    }

    public synchronized void close() {
        if (serverSocket == null) return;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed anyway
        }
        serverSocket = null;
    }
}
