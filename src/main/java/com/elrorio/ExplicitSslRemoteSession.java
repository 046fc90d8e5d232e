package com.elrorio;

import com.elrorio.inet.ftp3.Connection2;

/**
 * An FTPS session with explicit TLS: the plain control connection is
 * secured before signing in.
 */
public class ExplicitSslRemoteSession extends FtpsRemoteSession {

    public ExplicitSslRemoteSession(String host, String username, String password, int port) {
        super(host, username, password, port, Connection2.CONNECTION_MODE_DEFAULT);
    }
}
