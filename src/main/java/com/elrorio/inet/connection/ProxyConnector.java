package com.elrorio.inet.connection;

public class ProxyConnector {
    public void getProxyInfo() {
    }
}
