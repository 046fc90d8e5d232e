package com.elrorio.inet.connection;

public class ProxyInfo {
}
