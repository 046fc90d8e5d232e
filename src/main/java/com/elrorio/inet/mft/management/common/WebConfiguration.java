/*
 * Holds the web listener settings: HTTP and HTTPS enable flags, addresses and ports, key alias,
 * excluded ciphers and several boolean options. Every constructor ends in the full constructor,
 * which sends each value through its setter, so null checks and port ranges apply at creation and
 * on later changes. equals, hashCode and toString all cover the same fourteen fields, with the
 * cipher array handled by content through java.util.Arrays. Label text for messages and toString
 * is built at class load by the private toCharKey/decode pair.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

import java.util.Arrays;

public class WebConfiguration {

    private boolean httpEnabled;
    private String httpAddress;
    private int httpPort;
    private boolean httpsEnabled;
    private String httpsAddress;
    private int httpsPort;
    private String keyAlias;
    /**
     * May be null; the default constructor leaves it null, and equals, hashCode and toString
     * accept that.
     */
    private String[] excludedCiphers;
    private boolean lostPasswordEnabled;
    private boolean redirectHttp;
    private boolean domainVisible;
    private String defaultDomain;
    private boolean clientCertificateRequired;
    private String serverName;

    /**
     * Fifteen entries built once at class load. Entry 14 is the failure message for both port
     * checks, and the others are the field prefixes used by toString, in a different order from
     * their indexes.
     */
    private static final String[] labels = new String[] {
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
    };

    /**
     * keyAlias, excludedCiphers and the booleans have no checks, so any value is accepted for
     * them. Null address, domain or server name and out-of-range ports fail here.
     */
    public WebConfiguration(boolean httpEnabled, String httpAddress, int httpPort, boolean httpsEnabled, String httpsAddress, int httpsPort, String keyAlias, String[] excludedCiphers, boolean lostPasswordEnabled, boolean redirectHttp, boolean domainVisible, String defaultDomain, boolean clientCertificateRequired, String serverName) {
        setHttpEnabled(httpEnabled);
        setHttpAddress(httpAddress);
        setHttpPort(httpPort);
        setHttpsEnabled(httpsEnabled);
        setHttpsAddress(httpsAddress);
        setHttpsPort(httpsPort);
        setKeyAlias(keyAlias);
        setExcludedCiphers(excludedCiphers);
        setLostPasswordEnabled(lostPasswordEnabled);
        setRedirectHttp(redirectHttp);
        setDomainVisible(domainVisible);
        setDefaultDomain(defaultDomain);
        setClientCertificateRequired(clientCertificateRequired);
        setServerName(serverName);
    }

    /**
     * Copies through the public getters and re-validates through the main constructor; a null
     * argument throws NullPointerException at the first getter call. The excludedCiphers array
     * reference is passed along, so both objects share one array.
     */
    public WebConfiguration(WebConfiguration configuration) {
        this(
            configuration.getHttpEnabled(),
            configuration.getHttpAddress(),
            configuration.getHttpPort(),
            configuration.getHttpsEnabled(),
            configuration.getHttpsAddress(),
            configuration.getHttpsPort(),
            configuration.getKeyAlias(),
            configuration.getExcludedCiphers(),
            configuration.getLostPasswordEnabled(),
            configuration.getRedirectHttp(),
            configuration.getDomainVisible(),
            configuration.getDefaultDomain(),
            configuration.isClientCertificateRequired(),
            configuration.getServerName()
        );
    }

    /**
     * Defaults: both listeners off on ports 80 and 443, empty strings for the checked text fields,
     * no excluded ciphers, and lost-password and domain visibility on.
     */
    public WebConfiguration() {
        this(false, "", 80, false, "", 443, "", null, true, false, true, "", false, "");
    }

    public boolean getHttpEnabled() {
        return httpEnabled;
    }

    public void setHttpEnabled(boolean httpEnabled) {
        this.httpEnabled = httpEnabled;
    }

    public String getHttpAddress() {
        return httpAddress;
    }

    /**
     * Null is rejected, but an empty string is allowed, as the default constructor uses one.
     */
    public void setHttpAddress(String httpAddress) {
        Assert.notNull(httpAddress);
        this.httpAddress = httpAddress;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /**
     * Accepts 1 to 65535 inclusive, compared as long values, so 0 or 65536 fails with labels[14].
     */
    public void setHttpPort(int httpPort) {
        Assert.inRangeInclusive(httpPort, 1L, 65535L, labels[14]);
        this.httpPort = httpPort;
    }

    public boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public String getHttpsAddress() {
        return httpsAddress;
    }

    public void setHttpsAddress(String httpsAddress) {
        Assert.notNull(httpsAddress);
        this.httpsAddress = httpsAddress;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    /**
     * Same range rule as the HTTP port.
     */
    public void setHttpsPort(int httpsPort) {
        Assert.inRangeInclusive(httpsPort, 1L, 65535L, labels[14]);
        this.httpsPort = httpsPort;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * No check, so null is allowed here even though the other string setters reject it.
     */
    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public String[] getExcludedCiphers() {
        return excludedCiphers;
    }

    /**
     * Stores the caller's array as is, with no check and no copy.
     */
    public void setExcludedCiphers(String[] excludedCiphers) {
        this.excludedCiphers = excludedCiphers;
    }

    public boolean getLostPasswordEnabled() {
        return lostPasswordEnabled;
    }

    public void setLostPasswordEnabled(boolean lostPasswordEnabled) {
        this.lostPasswordEnabled = lostPasswordEnabled;
    }

    public boolean getRedirectHttp() {
        return redirectHttp;
    }

    public void setRedirectHttp(boolean redirectHttp) {
        this.redirectHttp = redirectHttp;
    }

    public boolean getDomainVisible() {
        return domainVisible;
    }

    public void setDomainVisible(boolean domainVisible) {
        this.domainVisible = domainVisible;
    }

    public String getDefaultDomain() {
        return defaultDomain;
    }

    public void setDefaultDomain(String defaultDomain) {
        Assert.notNull(defaultDomain);
        this.defaultDomain = defaultDomain;
    }

    public boolean isClientCertificateRequired() {
        return clientCertificateRequired;
    }

    public void setClientCertificateRequired(boolean clientCertificateRequired) {
        this.clientCertificateRequired = clientCertificateRequired;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance is never equal to this one.
     * Primitives are compared first because those checks are cheap.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final WebConfiguration that = (WebConfiguration) o;

        if (clientCertificateRequired != that.clientCertificateRequired)
            return false;
        if (domainVisible != that.domainVisible)
            return false;
        if (httpEnabled != that.httpEnabled)
            return false;
        if (httpPort != that.httpPort)
            return false;
        if (httpsEnabled != that.httpsEnabled)
            return false;
        if (httpsPort != that.httpsPort)
            return false;
        if (lostPasswordEnabled != that.lostPasswordEnabled)
            return false;
        if (redirectHttp != that.redirectHttp)
            return false;
        // Null-safe comparison: two nulls match, and one null against a value does not.
        if (defaultDomain != null ? !defaultDomain.equals(that.defaultDomain) : that.defaultDomain != null)
            return false;
        // Compares the arrays element by element; two null arrays count as equal.
        if (!Arrays.equals(excludedCiphers, that.excludedCiphers))
            return false;
        if (httpAddress != null ? !httpAddress.equals(that.httpAddress) : that.httpAddress != null)
            return false;
        if (httpsAddress != null ? !httpsAddress.equals(that.httpsAddress) : that.httpsAddress != null)
            return false;
        if (keyAlias != null ? !keyAlias.equals(that.keyAlias) : that.keyAlias != null)
            return false;
        if (serverName != null ? !serverName.equals(that.serverName) : that.serverName != null)
            return false;

        return true;
    }

    /**
     * Folds the same fields that equals compares, in declaration order, multiplying by 31 at each
     * step, so equal objects get equal hashes. For example, with httpEnabled false and httpAddress
     * null the result is still 0, and an httpPort of 80 then gives 31*0+80 = 80.
     */
    @Override
    public int hashCode() {
        int result;
        result = (httpEnabled ? 1 : 0);
        result = 31 * result + (httpAddress != null ? httpAddress.hashCode() : 0);
        result = 31 * result + httpPort;
        result = 31 * result + (httpsEnabled ? 1 : 0);
        result = 31 * result + (httpsAddress != null ? httpsAddress.hashCode() : 0);
        result = 31 * result + httpsPort;
        result = 31 * result + (keyAlias != null ? keyAlias.hashCode() : 0);
        // Content-based hash, matching the Arrays.equals check in equals.
        result = 31 * result + (excludedCiphers != null ? Arrays.hashCode(excludedCiphers) : 0);
        result = 31 * result + (lostPasswordEnabled ? 1 : 0);
        result = 31 * result + (redirectHttp ? 1 : 0);
        result = 31 * result + (domainVisible ? 1 : 0);
        result = 31 * result + (defaultDomain != null ? defaultDomain.hashCode() : 0);
        result = 31 * result + (clientCertificateRequired ? 1 : 0);
        result = 31 * result + (serverName != null ? serverName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Joins each label prefix with its value, and adds a closing quote after every string
        // field. Arrays.toString renders a null cipher list as "null", and the final '}' closes
        // the text.
        return labels[10] + httpEnabled +
                labels[9] + httpAddress + '\'' +
                labels[0] + httpPort +
                labels[6] + httpsEnabled +
                labels[12] + httpsAddress + '\'' +
                labels[1] + httpsPort +
                labels[11] + keyAlias + '\'' +
                labels[2] + Arrays.toString(excludedCiphers) +
                labels[5] + lostPasswordEnabled +
                labels[4] + redirectHttp +
                labels[3] + domainVisible +
                labels[13] + defaultDomain + '\'' +
                labels[8] + clientCertificateRequired +
                labels[7] + serverName + '\'' +
            '}';
    }

    /**
     * A one-character input is XORed with 'x'; any other length is returned unchanged.
     */
    private static char[] toCharKey(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= 'x';
        }
        return k;
    }

    /**
     * XORs each char in place with a value chosen by its index mod 5, so positions 0 and 5 both
     * use 103. The rebuilt string is then interned.
     */
    private static String decode(char[] cryptic) {
        for (int i = 0, len = cryptic.length; i < len; i++) {
            int keyChar;
            switch (i % 5){
                case 0:
                    keyChar = 103;
                    break;
                case 1:
                    keyChar = 48;
                    break;
                case 2:
                    keyChar = 10;
                    break;
                case 3:
                    keyChar = 125;
                    break;
                default:
                    keyChar = 120;
            }
            cryptic[i] ^= keyChar;
        }
        return new String(cryptic).intern();
    }

}
