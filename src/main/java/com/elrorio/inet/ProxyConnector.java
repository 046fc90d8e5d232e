package com.elrorio.inet;

public class ProxyConnector {
}
