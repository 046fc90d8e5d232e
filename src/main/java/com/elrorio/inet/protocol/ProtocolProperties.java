package com.elrorio.inet.protocol;

public class ProtocolProperties {
}
