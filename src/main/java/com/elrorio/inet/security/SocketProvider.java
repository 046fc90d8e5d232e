package com.elrorio.inet.security;

public interface SocketProvider {
}
