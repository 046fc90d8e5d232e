package com.elrorio.inet.ssl;

import javax.net.ssl.SSLContext;
import com.elrorio.inet.connection.Connection2;

public class SecureConnection extends Connection2 {
    private SSLContext sSLContext;
    private int value2;
    private int value;
    private String text;

    public SecureConnection(String text, int value, int value2, SSLContext sSLContext) {
        this.text = text;
        this.value = value;
        this.value2 = value2;
        this.sSLContext = sSLContext;
    }

    public void setRealmCredentials(String text, String text2, String text3) {
    }

    public void setNtlmCredentials(String text, String text2, String text3) {
    }

    public void connect() {
    }

    public SecureConnection() {
    }

    public void setSocksCredentialsWithRealm(String text, String text2, String text3) {
    }

    public void setProxyCredentialsWithRealm(String text, String text2, String text3) {
    }

    public Object setAltCredentials(String text, String text2, String text3) {
        return null;
    }

    public Object setCredentials(String text, String text2, String text3) {
        return null;
    }
}
