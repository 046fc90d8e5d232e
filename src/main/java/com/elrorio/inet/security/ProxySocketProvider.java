package com.elrorio.inet.security;

public interface ProxySocketProvider {
    Object getProxyParameters();
}
