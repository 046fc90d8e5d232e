package com.elrorio.inet.mft.transport;

/**
 * The listening settings of a server.
 */
public interface ServerSettings {
}
