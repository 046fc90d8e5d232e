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
    private final Credentials credentials = new Credentials();
    private SSLSocket socket;

    public ProxyConnection(Socket plain, SSLContext context) {
        this.plain = plain;
        this.context = context;
    }

    public void setCredentials(String user, String password, String realm) {
        credentials.set(0, user, password, realm);
    }

    public void setAltCredentials(String user, String password, String realm) {
        credentials.set(1, user, password, realm);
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

    /**
     * The sign-in names the callers hand over with the TLS layer (the first and the alternative one).
     * JSSE's handshake takes no user or password: they are kept, not sent.
     */
    static final class Credentials {
        private final String[][] entries = new String[2][];

        void set(int which, String user, String password, String realm) {
            entries[which] = new String[] {user, password, realm};
        }
    }
}
