package com.elrorio.inet.ftp4;

public class SessionConfig {
    private Object cipherSuites;
    private Object implicitSsl;
    private Object needClientAuthOnData;
    private Object needClientAuth;
    private Object shutdownSslOnData;
    private Object shutdownSslOnClose;
    private Object certificates;
    private Object privateKey;

    public Object getPrivateKey() {
        return privateKey;
    }

    public Object getCertificates() {
        return certificates;
    }

    public Object isShutdownSslOnClose() {
        return shutdownSslOnClose;
    }

    public Object isShutdownSslOnData() {
        return shutdownSslOnData;
    }

    public Object isNeedClientAuth() {
        return needClientAuth;
    }

    public Object isNeedClientAuthOnData() {
        return needClientAuthOnData;
    }

    public Object isImplicitSsl() {
        return implicitSsl;
    }

    public Object getCipherSuites() {
        return cipherSuites;
    }
    private boolean strictPassiveHost;
    private boolean strictDataHost;
    private long timeout;
    private Locale[] locales;
    private String welcomeMessage;

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public Locale[] getLocales() {
        return locales;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isStrictDataHost() {
        return strictDataHost;
    }

    public boolean isStrictPassiveHost() {
        return strictPassiveHost;
    }
}
