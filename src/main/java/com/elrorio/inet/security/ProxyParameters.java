package com.elrorio.inet.security;

public class ProxyParameters {
}
