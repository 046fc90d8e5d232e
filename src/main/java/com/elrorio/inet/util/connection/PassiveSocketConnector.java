package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Waits for connections on a local address and port.
 */
public class PassiveSocketConnector {

    private final String host;
    private final int port;
    private ServerSocket serverSocket;

    /**
     * @param host              the local address, or null for all
     * @param port              the port, 0 for any
     * @param receiveBufferSize the receive buffer size of the accepted sockets, or null for the system's
     * @param sendBufferSize    the send buffer size of the accepted sockets, or null for the system's
     */
    public PassiveSocketConnector(String host, int port, Integer receiveBufferSize, Integer sendBufferSize) {
        this.host = host;
        this.port = port;
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
    }

    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    private long timeout;

    /** The time to wait for a connection in milliseconds (0: no limit); set before {@link #open()}. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public synchronized void open() throws IOException {
        if (serverSocket != null) return;
        serverSocket = new ServerSocket();
        if (receiveBufferSize != null) serverSocket.setReceiveBufferSize(receiveBufferSize);
        serverSocket.setSoTimeout((int) timeout);
        serverSocket.bind(new InetSocketAddress(host != null && host.length() > 0 ? InetAddress.getByName(host) : null, port));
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
        Socket socket = serverSocket.accept();
        if (sendBufferSize != null) socket.setSendBufferSize(sendBufferSize);
        return new SocketConnection(socket);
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
