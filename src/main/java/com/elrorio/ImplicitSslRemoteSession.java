package com.elrorio;

import com.elrorio.inet.ftp3.Connection2;

/**
 * An FTPS session with implicit TLS: the control connection is secured from its start.
 */
public class ImplicitSslRemoteSession extends FtpsRemoteSession {

    public ImplicitSslRemoteSession(String host, String username, String password, int port) {
        super(host, username, password, port, Connection2.CONNECTION_MODE_SPECIAL);
    }
}
