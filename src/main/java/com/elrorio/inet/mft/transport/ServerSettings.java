package com.elrorio.inet.mft.transport;

/**
 * The listening settings of a server: its address and port, and the socket buffer sizes (null for
 * the system's).
 */
public interface ServerSettings {
    String getHost();

    int getPort();

    Integer getReceiveBufferSize();

    Integer getSendBufferSize();
}
