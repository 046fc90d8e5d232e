package com.elrorio.inet.security;

import java.io.File;

public class SshParameters {
    private int port;
    private File privateKey;
    private Object value2;
    private int value;
    private String text3;
    private String text2;
    private String text;

    public SshParameters(String text, String text2, String text3) {
        this.text = text;
        this.text2 = text2;
        this.text3 = text3;
    }

    public SshParameters(String text, int value, String text2, Object value2) {
        this.text = text;
        this.value = value;
        this.text2 = text2;
        this.value2 = value2;
    }

    public void setPrivateKey(File file) {
        this.privateKey = file;
    }

    public void setPort(int value) {
        this.port = value;
    }

    public void setPrivateKey(File file, String text) {
    }
    private int blockSize;
    private KeyParameters keyParameters;
    private ConnectionParameters connectionParameters;
    private int timeout;
    private Object socketProvider;
    private String host;
    private int optionValue;
    private String optionName;
    private String password;
    private String user;

    public void setUser(String text) {
        this.user = text;
    }

    public void setPassword(String text) {
        this.password = text;
    }

    public void setOptionName(String text) {
        this.optionName = text;
    }

    public void setOptionValue(int value) {
        this.optionValue = value;
    }

    public void setHost(String text) {
        this.host = text;
    }

    public Object getSocketProvider() {
        return socketProvider;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int value) {
        this.timeout = value;
    }

    public ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    public KeyParameters getKeyParameters() {
        return keyParameters;
    }

    public long getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int value) {
        this.blockSize = value;
    }
}
