package com.elrorio.inet.mft.resources;

/**
 * An SFTP server a domain maps into its users' virtual file systems (signing in with a password
 * or with a key pair of the server's keystore).
 */
public class SftpResourceDescriptor implements RemoteResourceDescriptor {

    private String name;
    private String host;
    private int port;
    private String username;
    private String password;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    private Long timeToLive;

    public SftpResourceDescriptor() {
        port = 22;
    }

    public SftpResourceDescriptor(String name, String host, int port, String username, String password, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.usingCredentials = usingCredentials;
        this.timeout = timeout;
        this.key = key;
        this.logDirectory = logDirectory;
        this.timeToLive = timeToLive;
    }

    public SftpResourceDescriptor(SftpResourceDescriptor other) {
        this(other.name, other.host, other.port, other.username, other.password, other.usingCredentials, other.timeout, other.key, other.logDirectory, other.timeToLive);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public RemoteResourceDescriptor copy() {
        return new SftpResourceDescriptor(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SftpResourceDescriptor)) {
            return false;
        }
        SftpResourceDescriptor that = (SftpResourceDescriptor) o;
        return port == that.port && java.util.Objects.equals(name, that.name) && java.util.Objects.equals(host, that.host)
                && java.util.Objects.equals(username, that.username) && usingCredentials == that.usingCredentials
                && java.util.Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, host, port);
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
