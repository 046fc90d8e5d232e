package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The data connection of a file transfer session as the peer asked for it: the server either
 * connects to the peer (active) or waits on a port for it (passive).
 */
public interface DataConnectionAccessor {

    boolean isActive();

    /**
     * @return the port the server waits on, or connects to
     */
    int getPort();

    Connection openConnection() throws IOException;
}
