package com.elrorio.inet.security;

import java.io.File;
import java.security.KeyPair;

import com.elrorio.inet.util.ConnectionParameters;

/**
 * The settings of an SSH client connection: host, port, user, password or private key, socket timeout,
 * block size and the transport (direct or through a proxy) the socket is opened with.
 */
public class SshParameters {
    private String host;
    private int port = 22;
    private String user;
    private String password;
    private File privateKey;
    private String privateKeyPassword;
    private KeyPair keyPair;
    private String optionName;
    private int optionValue;
    private int timeout;
    private int blockSize;
    private Transport socketProvider; // none set by any caller: a direct connection

    public SshParameters(String host, String user, String password) {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public SshParameters(String host, int port, String user, String password) {
        this(host, user, password);
        this.port = port;
    }

    public SshParameters(SshParameters other) {
        this(other.host, other.port, other.user, other.password);
        this.privateKey = other.privateKey;
        this.privateKeyPassword = other.privateKeyPassword;
        this.keyPair = other.keyPair;
        this.optionName = other.optionName;
        this.optionValue = other.optionValue;
        this.timeout = other.timeout;
        this.blockSize = other.blockSize;
        this.socketProvider = other.socketProvider;
    }

    public void setPrivateKey(File file) {
        this.privateKey = file;
    }

    public void setPrivateKey(File file, String password) {
        this.privateKey = file;
        this.privateKeyPassword = password;
    }

    /** Signs in with this key pair rather than a key file. */
    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionValue(int optionValue) {
        this.optionValue = optionValue;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public Transport getSocketProvider() {
        return socketProvider;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    /** Where to open the socket: host, port and timeout. */
    public ConnectionParameters getConnectionParameters() {
        return new ConnectionParameters(host, port, timeout);
    }

    /** How to sign in: user, password, private key file or key pair. */
    public KeyParameters getKeyParameters() {
        return new KeyParameters(user, password, privateKey, privateKeyPassword, keyPair);
    }
}
