package com.elrorio.inet.listing;

/**
 * Sends a command over an FTP control connection and reads the whole reply to it.
 */
public interface ResponseChannel {

    void sendCommand(String command) throws ProtocolException;

    /**
     * @return the reply, all its lines
     */
    String readResponse() throws ProtocolException;
}
