package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;

import java.net.Socket;

/**
 * Opens the data connection of an FTPS session for one command: passive (connect to the server)
 * or active (accept the server's connection).
 */
interface Connector2 {

    /**
     * Sends the command that starts a transfer and returns the data connection it uses.
     */
    Socket openSocket(String command) throws ProtocolException;

    void close();
}
