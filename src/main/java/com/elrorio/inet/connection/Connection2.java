package com.elrorio.inet.connection;

import com.elrorio.inet.ssl.SecureConnection;

public class Connection2 extends SecureConnection {
    private int soTimeout;
    private Object socket;
    private Object outputStream;
    private Object inputStream;
    private int readTimeout;
    private String proxyType;
    private int value2;
    private int value;
    private String text;

    public Connection2(String text, int value, int value2) {
        this.text = text;
        this.value = value;
        this.value2 = value2;
    }

    public void setProxy(String text, int value) {
    }

    public void setProxyCredentials(String text, String text2) {
    }

    public void setProxyType(String text) {
        this.proxyType = text;
    }

    public void setReadTimeout(int value) {
        this.readTimeout = value;
    }

    public void connect() {
    }

    public Object getInputStream() {
        return inputStream;
    }

    public Object getOutputStream() {
        return outputStream;
    }

    public Object getSocket() {
        return socket;
    }

    public void close() {
    }

    public void setSoTimeout(int value) {
        this.soTimeout = value;
    }

    public void setSocket(Object value) {
        this.socket = value;
    }
}
