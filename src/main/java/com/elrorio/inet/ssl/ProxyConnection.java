package com.elrorio.inet.ssl;

import javax.net.ssl.SSLContext;

public class ProxyConnection {
    private Object socket;

    public void setSocksCredentialsWithRealm(String text, String text2, String text3) {
    }

    public void setProxyCredentialsWithRealm(String text, String text2, String text3) {
    }

    public Object getSocket() {
        return socket;
    }

    public Object setAltCredentials(String text, String text2, String text3) {
        return null;
    }

    public void setCredentials(String text, String text2, String text3) {
    }

    public void setRealmCredentials(String text, String text2, String text3) {
    }

    public void setNtlmCredentials(String text, String text2, String text3) {
    }

    public Object createSocket() {
        return null;
    }
    private SSLContext sSLContext;
    private Object value;

    public ProxyConnection(Object value, SSLContext sSLContext) {
        this.value = value;
        this.sSLContext = sSLContext;
    }
}
