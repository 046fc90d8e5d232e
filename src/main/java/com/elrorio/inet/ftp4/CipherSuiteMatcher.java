package com.elrorio.inet.ftp4;

public class CipherSuiteMatcher {
    private SecureSessionHandler secureSessionHandler;

    public CipherSuiteMatcher(SecureSessionHandler secureSessionHandler) {
        this.secureSessionHandler = secureSessionHandler;
    }
}
