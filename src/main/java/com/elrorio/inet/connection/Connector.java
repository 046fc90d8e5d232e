package com.elrorio.inet.connection;

public class Connector extends ProxyConnector {
}
