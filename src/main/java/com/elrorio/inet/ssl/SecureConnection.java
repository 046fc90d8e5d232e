package com.elrorio.inet.ssl;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import com.elrorio.inet.connection.Connection2;

/**
 * A connection secured by TLS from its start (implicit TLS): the socket is opened like a plain
 * one, then layered with the given context's TLS and shaken hands.
 */
public class SecureConnection extends Connection2 {
    private final SSLContext context;

    public SecureConnection(String host, int port, int connectTimeout, SSLContext context) {
        super(host, port, connectTimeout);
        this.context = context;
    }

    /** Sign-in names for the TLS layer, which has no use for them: see {@link ProxyConnection#setCredentials}. */
    public void setCredentials(String user, String password, String realm) {
    }

    /** The alternative sign-in names: see {@link ProxyConnection#setCredentials}. */
    public void setAltCredentials(String user, String password, String realm) {
    }

    @Override
    public void connect() throws IOException {
        super.connect();
        Socket plain = getSocket();
        setSocket(new ProxyConnection(plain, context).getSocket());
    }
}
