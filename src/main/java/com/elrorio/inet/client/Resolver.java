package com.elrorio.inet.client;

/**
 * Answers a request packet with the reply packet of the other side (an SFTP session).
 */
public interface Resolver {

    Packet query(Packet request) throws ProtocolException;
}
