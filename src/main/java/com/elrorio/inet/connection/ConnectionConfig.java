package com.elrorio.inet.connection;

public class ConnectionConfig {
    private ProxyConfig proxyConfig;
    private ConnectionParameters connectionParameters;
    private int timeout;
    private Object connector;
    private String host;
    private int optionValue;
    private String optionName;
    private String password;
    private String user;
    private ConnectionConfig connectionConfig;

    public ConnectionConfig(ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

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

    public Object getConnector() {
        return connector;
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

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public long getHost() {
        return host;
    }
}
