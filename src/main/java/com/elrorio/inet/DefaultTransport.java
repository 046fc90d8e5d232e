package com.elrorio.inet;

public class DefaultTransport extends com.elrorio.inet.security.Transport {
}
