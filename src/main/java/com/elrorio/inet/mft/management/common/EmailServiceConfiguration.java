/*
 * Holds the settings for an outgoing mail service: host, port and connection type, credentials,
 * key aliases for encryption and signing, sender, debug file, three feature flags and a link
 * expiry range. The full constructor passes every value through its setter, so it enforces the
 * same checks as later setter calls. Those checks require non-null strings except the debug file,
 * a non-null link range and a port from 1 to 65535. The no-argument constructor skips the checks
 * and leaves every field at its default.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class EmailServiceConfiguration {
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String encryptionKeyAlias;
    private String signingKeyAlias;
    private String sender;
    private String debugFile;
    private boolean enableAdHocTransfer;
    private boolean enablePasswordProtection;
    private boolean enabled;
    private LinkExpiresRange linkExpiresRange;
    /**
     * Message handed to the port range assertion when a port falls outside the allowed range.
     */
    private final static String portRangeMessage = fromXorChars(toXorChars(""));

    /**
     * The setters run in this order, so the first failing check ends construction; a null host
     * fails before the port is ever checked.
     */
    public EmailServiceConfiguration(String host, int port, String connectionType, String username, String password, String encryptionKeyAlias, String signingKeyAlias, String sender, String debugFile, boolean enableAdHocTransfer, boolean enablePasswordProtection, boolean enabled, LinkExpiresRange linkExpiresRange) {
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setEncryptionKeyAlias(encryptionKeyAlias);
        setSigningKeyAlias(signingKeyAlias);
        setSender(sender);
        setDebugFile(debugFile);
        setEnableAdHocTransfer(enableAdHocTransfer);
        setEnablePasswordProtection(enablePasswordProtection);
        setEnabled(enabled);
        setLinkExpiresRange(linkExpiresRange);
    }

    /**
     * Fields stay null, zero or false until set, so getPort returns 0, a value setPort itself
     * would reject.
     */
    public EmailServiceConfiguration() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Both bounds are inclusive: 1 and 65535 pass, while 0 and 65536 fail the assertion.
     */
    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, portRangeMessage);
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getEncryptionKeyAlias() {
        return encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias) {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String getSigningKeyAlias() {
        return signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias) {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile() {
        return debugFile;
    }

    /**
     * The only string setter without a null check, so the debug file may be null.
     */
    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    public boolean isEnableAdHocTransfer() {
        return enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnablePasswordProtection() {
        return enablePasswordProtection;
    }

    public void setEnablePasswordProtection(boolean enablePasswordProtection) {
        this.enablePasswordProtection = enablePasswordProtection;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LinkExpiresRange getLinkExpiresRange() {
        return linkExpiresRange;
    }

    public void setLinkExpiresRange(LinkExpiresRange linkExpiresRange) {
        Assert.notNull(linkExpiresRange);
        this.linkExpiresRange = linkExpiresRange;
    }

    private static char[] toXorChars(String chars) {
        char[] cs = chars.toCharArray();
        // Flips the char of a one-character input; empty or longer inputs are returned unchanged.
        if (cs.length == 1) cs[0] ^= 95;
        return cs;
    }

    /**
     * Applies a mask that cycles through five values by character index, then interns the result.
     */
    private static String fromXorChars(char[] xoredChars) {
        for (int i = 0, len = xoredChars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 96; break;
                case 1: mask = 112; break;
                case 2: mask = 13; break;
                case 3: mask = 44; break;
                default: mask = 95; break;
            }
            xoredChars[i] ^= mask;
        }
        return new String(xoredChars).intern();
    }
}
