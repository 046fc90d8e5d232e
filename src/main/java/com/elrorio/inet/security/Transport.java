package com.elrorio.inet.security;

import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

/**
 * How an SSH client reaches its server: the socket of the connection (directly, or through the
 * proxy the parameters name).
 */
public class Transport {
    public Socket connect(ConnectionParameters parameters) throws IOException {
        return parameters.createSocket();
    }
}
