package com.elrorio;

import com.elrorio.inet.security.SshParameters;

/**
 * Where a directory synchronisation connects: host, port, account, remote
 * directory and protocol (0 FTP, 1 FTPS implicit, 2 FTPS explicit, 3 SFTP).
 */
public class ConnectionSettings {

    public static final int PROTOCOL_FTP = 0;
    public static final int PROTOCOL_FTPS_IMPLICIT = 1;
    public static final int PROTOCOL_FTPS_EXPLICIT = 2;
    public static final int PROTOCOL_SFTP = 3;

    private final String host;
    private final String username;
    private final String password;
    private int port = -1;
    private String remoteDirectory = "";
    private int protocol = PROTOCOL_FTP;

    public ConnectionSettings(String host, String username, String password) {
        this.host = host;
        this.username = username;
        this.password = password;
    }

    public ConnectionSettings(ConnectionSettings other) {
        this(other.host, other.username, other.password);
        this.port = other.port;
        this.remoteDirectory = other.remoteDirectory;
        this.protocol = other.protocol;
    }

    public String getHost() {
        return host;
    }

    public String getUsername() {
        return username;
    }

    /** @return the port, the protocol's default where none was set */
    public int getPort() {
        if (port > 0) {
            return port;
        }
        return protocol == PROTOCOL_SFTP ? 22 : protocol == PROTOCOL_FTPS_IMPLICIT ? 990 : 21;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setType(int protocol) {
        this.protocol = protocol;
    }

    /** @return a new, unconnected session for these settings */
    public RemoteSession createSession() throws ProcessingException {
        switch (protocol) {
            case PROTOCOL_FTP:
                return new RegularRemoteSession(host, username, password, getPort());
            case PROTOCOL_FTPS_IMPLICIT:
                return new ImplicitSslRemoteSession(host, username, password, getPort());
            case PROTOCOL_FTPS_EXPLICIT:
                return new ExplicitSslRemoteSession(host, username, password, getPort());
            case PROTOCOL_SFTP:
                return new SftpSession(new SshParameters(host, getPort(), username, password));
            default:
                throw new ProcessingException(String.valueOf(protocol));
        }
    }
}
