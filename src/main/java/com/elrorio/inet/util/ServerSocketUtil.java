package com.elrorio.inet.util;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;

/**
 * Opens listening sockets on a port taken from a range.
 */
public class ServerSocketUtil {

    /**
     * Opens a server socket on the first free port from minPort to maxPort; where the range is
     * empty (a bound of 0 or maxPort below minPort) on minPort, 0 being any free port.
     */
    public static ServerSocket createServerSocket(int minPort, int maxPort) throws IOException {
        if (minPort <= 0 || maxPort < minPort) {
            return new ServerSocket(Math.max(minPort, 0));
        }
        BindException last = null;
        for (int port = minPort; port <= maxPort; port++) {
            try {
                return new ServerSocket(port);
            } catch (BindException e) {
                last = e;
            }
        }
        throw last;
    }
}
