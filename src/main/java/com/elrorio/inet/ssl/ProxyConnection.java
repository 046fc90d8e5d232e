package com.elrorio.inet.ssl;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * TLS layered over a socket that is connected already (STARTTLS, STLS, or a secured connection's
 * plain socket): the handshake runs when the layer is made.
 */
public class ProxyConnection {
    private final Socket plain;
    private final SSLContext context;
    private SSLSocket socket;

    public ProxyConnection(Socket plain, SSLContext context) {
        this.plain = plain;
        this.context = context;
    }

    /**
     * The sign-in names a caller hands the TLS layer (user, password and realm, or the alternative
     * user, password and domain). They have nowhere to go: the layer is JSSE's, whose handshakes offer
     * no password sign-in (no Kerberos, SRP or PSK suites) and authenticate a client by its key only;
     * the tunnel through a proxy has its own credentials, and the protocol's sign-in its own.
     */
    public void setCredentials(String user, String password, String realm) {
    }

    /** The alternative sign-in names: see {@link #setCredentials}. */
    public void setAltCredentials(String user, String password, String realm) {
    }

    /** The secured socket over the plain one, after the handshake. */
    public Socket getSocket() throws IOException {
        if (socket == null) {
            SSLContext ctx = context;
            if (ctx == null) {
                try {
                    ctx = SSLContext.getDefault();
                } catch (java.security.NoSuchAlgorithmException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
            String host = plain.getInetAddress() == null ? null : plain.getInetAddress().getHostName();
            SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(plain, host, plain.getPort(), true);
            s.setUseClientMode(true);
            s.startHandshake();
            socket = s;
        }
        return socket;
    }
}
