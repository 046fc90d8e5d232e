package com.elrorio.inet.mft.transport;

/**
 * Creates the protocol handler of a server for each connection's context.
 */
public interface ServerFactory {
}
