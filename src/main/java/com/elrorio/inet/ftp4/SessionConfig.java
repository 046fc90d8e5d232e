package com.elrorio.inet.ftp4;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

/**
 * The settings of an FTP service: greeting, languages, time-out, data connection checks and, for
 * FTPS, the key, certificates and TLS options.
 */
public class SessionConfig {

    private String welcomeMessage = "";
    private Locale[] locales = new Locale[] {Locale.getDefault()};
    private long timeout;
    private boolean strictDataHost;
    private boolean strictPassiveHost;
    private PrivateKey privateKey;
    private Certificate[] certificates = new Certificate[0];
    private boolean shutdownSslOnClose;
    private boolean shutdownSslOnData;
    private boolean needClientAuth;
    private boolean needClientAuthOnData;
    private boolean implicitSsl;
    private String[] cipherSuites = new String[0];

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public Locale[] getLocales() {
        return locales;
    }

    public void setLocales(Locale[] locales) {
        this.locales = locales;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isStrictDataHost() {
        return strictDataHost;
    }

    public void setStrictDataHost(boolean strictDataHost) {
        this.strictDataHost = strictDataHost;
    }

    public boolean isStrictPassiveHost() {
        return strictPassiveHost;
    }

    public void setStrictPassiveHost(boolean strictPassiveHost) {
        this.strictPassiveHost = strictPassiveHost;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public Certificate[] getCertificates() {
        return certificates;
    }

    public void setCertificates(Certificate[] certificates) {
        this.certificates = certificates;
    }

    public boolean isShutdownSslOnClose() {
        return shutdownSslOnClose;
    }

    public void setShutdownSslOnClose(boolean shutdownSslOnClose) {
        this.shutdownSslOnClose = shutdownSslOnClose;
    }

    public boolean isShutdownSslOnData() {
        return shutdownSslOnData;
    }

    public void setShutdownSslOnData(boolean shutdownSslOnData) {
        this.shutdownSslOnData = shutdownSslOnData;
    }

    public boolean isNeedClientAuth() {
        return needClientAuth;
    }

    public void setNeedClientAuth(boolean needClientAuth) {
        this.needClientAuth = needClientAuth;
    }

    public boolean isNeedClientAuthOnData() {
        return needClientAuthOnData;
    }

    public void setNeedClientAuthOnData(boolean needClientAuthOnData) {
        this.needClientAuthOnData = needClientAuthOnData;
    }

    public boolean isImplicitSsl() {
        return implicitSsl;
    }

    public void setImplicitSsl(boolean implicitSsl) {
        this.implicitSsl = implicitSsl;
    }

    public String[] getCipherSuites() {
        return cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }
}
