/*
 * Opens data sockets for an FTP client and sends a command on the control connection either before
 * or after connecting, as preConnect chooses. When secure, it wraps the socket in SSL and
 * completes the handshake, applies the client's socket settings, and reads the server's response
 * whether or not the open worked. Sockets are built from ConnectionParameters with the client's
 * buffer sizes. If connecting fails, it retries once against a fallback host. The retry replaces
 * the stored parameters and the session's server name, so later calls go straight to the fallback.
 * close does nothing.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

class SocketConnector2 implements Connector2 {

    /**
     * Replaced on fallback. The replacement keeps only host, port and timeout, so later sockets
     * carry no proxy settings.
     */
    private ConnectionParameters connectionParameters;
    private final boolean secure;
    /**
     * Compared with the current host; when they are equal, a failed connect is not retried.
     */
    private String fallbackHost;
    /**
     * Only its serverName is touched, on fallback. Sending, reading, SSL wrapping and logging go
     * through client.
     */
    private FtpConnection session;
    /**
     * False sends the command and then connects. True connects first and sends the command once
     * the socket is ready.
     */
    private boolean preConnect = false;
    final FtpConnection client;
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars(""))};

    public SocketConnector2(FtpConnection client, FtpConnection session, String host, String fallbackHost, int port, int timeout, boolean secure, boolean preConnect) {
        this.client = client;
        this.preConnect = false;
        this.session = session;
        this.connectionParameters = new ConnectionParameters(host, port, timeout);
        this.secure = secure;
        this.fallbackHost = fallbackHost;
        this.preConnect = preConnect;
    }

    public SocketConnector2(FtpConnection client, FtpConnection session, String host, String fallbackHost, int port, int timeout, boolean secure, boolean preConnect, String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) {
        this.client = client;
        this.preConnect = false;
        this.session = session;
        // Same as the first constructor, but sockets are opened through the given proxy.
        this.connectionParameters = new ConnectionParameters(host, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
        this.secure = secure;
        this.fallbackHost = fallbackHost;
        this.preConnect = preConnect;
    }

    public Socket openSocket(String command) throws ProtocolException {
        try {
            try {
                if (!this.preConnect) {
                    this.client.send(command);
                }

                // Buffer sizes are read fresh from the client on each call.
                Socket socket = this.createSocket();
                if (this.secure) {
                    socket = FtpConnection.wrapSsl(this.client, socket, true);
                    ((SSLSocket) socket).startHandshake();
                }

                // Settings are applied before a pre-connect command is sent.
                FtpConnection.configureSocket(this.client, socket);
                if (this.preConnect) {
                    this.client.send(command);
                }

                return socket;
            } catch (Exception e) {
                // Any failure, including in send, is wrapped with the cause's message.
                throw new ProtocolException(e.getMessage(), e);
            }
        } finally {
            // Runs on success and on failure, so the server's reply to the command is always
            // consumed and the control channel stays in step.
            this.client.readResponse();
        }
    }

    private Socket createSocket() throws ProtocolException {
        try {
            this.connectionParameters.setSendBuffer(FtpConnection.getSendBufferSize(this.client));
            this.connectionParameters.setReceiveBuffer(FtpConnection.getReceiveBufferSize(this.client));
            return this.connectionParameters.createSocket();
        } catch (IOException connectError) {
            // Retry once against the fallback host when it differs from the original one
            if (!this.connectionParameters.getHost().equals(this.fallbackHost)) {
                // Logged at fine level, naming both the failed host and the fallback.
                FtpConnection.getLogger(this.client).fine(strings[1] + this.connectionParameters.getHost() + strings[0] + this.fallbackHost);
                // Set before the retry is tried, so it names the fallback even if the retry fails.
                this.session.serverName = this.fallbackHost;

                try {
                    // Port and timeout carry over; only the host changes.
                    this.connectionParameters = new ConnectionParameters(this.fallbackHost, this.connectionParameters.getPort(), this.connectionParameters.getConnectionTimeout());
                    this.connectionParameters.setSendBuffer(FtpConnection.getSendBufferSize(this.client));
                    this.connectionParameters.setReceiveBuffer(FtpConnection.getReceiveBufferSize(this.client));
                    return this.connectionParameters.createSocket();
                } catch (Exception retryError) {
                    // Keeps the retry's message but records the first connect error as the cause.
                    throw new ProtocolException(retryError.getMessage(), connectError);
                }
            } else {
                // Host and fallback are equal here, so the error is reported without a retry.
                throw new ProtocolException(strings[1] + this.connectionParameters.getHost(), connectError);
            }
        }
    }

    public void close() {
    }

    public void setPreConnect(boolean preConnect) {
        // Takes effect on the next openSocket.
        this.preConnect = preConnect;
    }

    public boolean isPreConnect() {
        return this.preConnect;
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // Applies the rotating XOR key to the obfuscated characters.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
