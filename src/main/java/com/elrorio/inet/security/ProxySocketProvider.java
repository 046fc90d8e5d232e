package com.elrorio.inet.security;

public interface ProxySocketProvider {
    ProxyParameters getProxyParameters();
}
