package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens connections to a host and port, from a local address and port when given.
 */
public class ActiveSocketConnector {

    private final String host;
    private final int port;
    private final String localHost;
    private final Integer localPort;
    private long timeout;

    public ActiveSocketConnector(String host, int port, String localHost, Integer localPort) {
        Assert.notNull(host);
        this.host = host;
        this.port = port;
        this.localHost = localHost;
        this.localPort = localPort;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public Connection openConnection() throws IOException {
        Socket socket = new Socket();
        try {
            if (localHost != null || localPort != null) {
                socket.bind(new InetSocketAddress(localHost, localPort != null ? localPort : 0));
            }
            socket.connect(new InetSocketAddress(host, port), (int) timeout);
            return new SocketConnection(socket);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
}
