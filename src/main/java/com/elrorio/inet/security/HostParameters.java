package com.elrorio.inet.security;

public class HostParameters {
    private ConnectionParameters connectionParameters;
    private int blockSize;
    private int port;
    private String host;
    private int timeout;
    private Object socketProvider;
    private String text3;
    private String text2;
    private int value;
    private String text;
    private HostParameters hostParameters;

    public HostParameters(HostParameters hostParameters) {
        this.hostParameters = hostParameters;
    }

    public HostParameters(String text, int value, String text2, String text3) {
        this.text = text;
        this.value = value;
        this.text2 = text2;
        this.text3 = text3;
    }

    public Object getSocketProvider() {
        return socketProvider;
    }

    public void setTimeout(int value) {
        this.timeout = value;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int value) {
        this.blockSize = value;
    }

    public ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    public void getKeyParameters() {
    }
}
