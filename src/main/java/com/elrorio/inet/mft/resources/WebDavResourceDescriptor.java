/*
 * Holds the settings for a WebDAV connection: name, host, port, path, domain, credentials, an SSL
 * flag, a credentials flag and a log directory. Only name, host and port are validated, in their
 * setters. The full constructor and the copy constructor pass every value through those setters,
 * while the no-argument constructor leaves all fields at their defaults without checks. Equality
 * and hashing use name, path, domain, username and password.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class WebDavResourceDescriptor implements RemoteResourceDescriptor {

    private String name;
    private String host;
    private int port;
    private String path;
    private String domain;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean usingCredentials;
    private String logDirectory;

    /**
     * Assertion message used when a port falls outside 1 to 65535.
     */
    private static final String portRangeMessage = xorToString(toXorChars(""));

    /**
     * Every argument goes through its setter, so an invalid name or host or an out-of-range port
     * fails here.
     */
    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username, String password, boolean useSsl, boolean usingCredentials, String logDirectory) {
        setName(name);
        setHost(host);
        setPort(port);
        setPath(path);
        setDomain(domain);
        setUsername(username);
        setPassword(password);
        setUseSsl(useSsl);
        setUsingCredentials(usingCredentials);
        setLogDirectory(logDirectory);
    }

    /**
     * Reads the source through its getters into the validating constructor, so the source must
     * itself hold a valid name, host and port; a default-constructed source fails the name check.
     */
    public WebDavResourceDescriptor(WebDavResourceDescriptor pDescriptor) {
        this(pDescriptor.getName(), pDescriptor.getHost(), pDescriptor.getPort(), pDescriptor.getPath(), pDescriptor.getDomain(), pDescriptor.getUsername(), pDescriptor.getPassword(), pDescriptor.getUseSsl(), pDescriptor.getUsingCredentials(), pDescriptor.getLogDirectory());
    }

    /**
     * Leaves strings null, port 0 and flags false without running any setter checks, so name, host
     * and port must be set before equals, hashCode or copy are used.
     */
    public WebDavResourceDescriptor() {

    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        // Accepts only names that Assert.isValidString passes.
        Assert.isValidString(pName);

        this.name = pName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String pHost) {
        Assert.isValidString(pHost);

        this.host = pHost;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int pPort) {
        // Both bounds are inclusive: 1 and 65535 pass, while 0 and 65536 fail.
        Assert.inRangeInclusive(pPort, 1L, 65535L, portRangeMessage);

        this.port = pPort;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String pPath) {
        // Path, domain, username, password and log directory are stored unchecked, so null is
        // allowed.
        this.path = pPath;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String pDomain) {
        this.domain = pDomain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String pUsername) {
        this.username = pUsername;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String pPassword) {
        this.password = pPassword;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean pUseSsl) {
        this.useSsl = pUseSsl;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean pUsingCredentials) {
        this.usingCredentials = pUsingCredentials;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String pLogDirectory) {
        this.logDirectory = pLogDirectory;
    }

    /**
     * This descriptor type has no time-to-live, so the result is null.
     */
    public Long getTimeToLive() {
        return null;
    }

    /**
     * Builds a new object through the copy constructor, so its values are validated again.
     */
    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }

    public String toString() {
        return name;
    }

    /**
     * Requires the exact same class, so a subclass instance is never equal. Host, port, the two
     * flags and the log directory are ignored, so two descriptors that differ only in host compare
     * equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebDavResourceDescriptor that = (WebDavResourceDescriptor) o;
        // Name is compared directly and must be non-null; the other four fields are compared in a
        // null-safe way.
        if (!name.equals(that.name)) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        if (domain != null ? !domain.equals(that.domain) : that.domain != null) return false;
        if (username != null ? !username.equals(that.username) : that.username != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        return true;
    }

    public int hashCode() {
        // Uses the same five fields as equals, with multiplier 31 and 0 for null, so equal
        // descriptors get equal hashes.
        int result = name.hashCode();
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    // Decodes the XOR-encoded string constants.
    private static char[] toXorChars(String pText) {
        char[] chars = pText.toCharArray();
        // A one-character input gets an extra XOR with a fixed value before the positional pass.
        if (chars.length == 1) chars[0] ^= 0x1b;
        return chars;
    }

    private static String xorToString(char[] pChars) {
        char[] c = pChars;
        // Each character is XORed with one of five fixed values chosen by its index modulo 5, and
        // the result is interned.
        for (int i = 0, len = c.length; i < len; i++) {
            char a;
            switch (i % 5) {
                case 0:  a = 36; break;
                case 1:  a = 35; break;
                case 2:  a = 71; break;
                case 3:  a = 28; break;
            default: a = 27; break;
            }
            c[i] ^= a;
        }
        return new String(c).intern();
    }

}
