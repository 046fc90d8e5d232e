package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The active data connection of an FTPS session: listens on a local port, sends the command and
 * accepts the server's connection, secured when the data channel is protected.
 */
class SslTransport implements Connector2 {

    private final FtpConnection client;

    private final int timeout;

    private final boolean secure;

    private ServerSocket serverSocket;

    /**
     * @param timeout how long to wait for the server's connection, in milliseconds (0: no limit)
     * @param port the local port to listen on (0: any)
     * @param secure whether the data channel is protected
     * @param context the TLS context of the session
     */
    SslTransport(FtpConnection client, int timeout, int port, boolean secure, SSLContext context)
            throws ProtocolException {
        this.client = client;
        this.timeout = timeout;
        this.secure = secure;
        try {
            serverSocket = new ServerSocket(port);
            serverSocket.setSoTimeout(timeout);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public Socket openSocket(String command) throws ProtocolException {
        try {
            client.send(command);
            Socket socket = serverSocket.accept();
            if (secure) {
                socket = FtpConnection.wrapSsl(client, socket, true);
                ((SSLSocket) socket).startHandshake();
            }
            FtpConnection.configureSocket(client, socket);
            return socket;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            client.readResponse();
        }
    }

    public void close() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        serverSocket = null;
    }
}
