/*
 * Describes one FTP listening endpoint by host, port, connection type and key alias. Getters
 * substitute defaults for unset values, and setters validate input. Equality and hashing use only
 * the effective host and port, so two descriptors with different types or aliases compare equal
 * when InetTools.sameBinding accepts their bindings.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class FtpServiceDescriptor implements TransportServiceDescriptor {
    public static final int DEFAULT_PORT = 21;

    public static final String REGULAR = unscramble(toScrambledChars(""));
    public static final String EXPLICIT_SSL = unscramble(toScrambledChars(""));
    public static final String FORCED_SSL = unscramble(toScrambledChars(""));
    public static final String IMPLICIT_SSL = unscramble(toScrambledChars(""));

    public static final String DEFAULT_TYPE = unscramble(toScrambledChars(""));

    /**
     * setType accepts only a member of this array.
     */
    public static final String SUPPORTED_TYPES[] = {
        DEFAULT_TYPE,
        EXPLICIT_SSL,
        FORCED_SSL,
        IMPLICIT_SSL};

    private String host;
    private int port;
    private String type;
    private String keyAlias;


    public FtpServiceDescriptor(String host, int port, String type, String keyAlias) {
        setHost(host);
        setPort(port);
        setType(type);
        setKeyAlias(keyAlias);
    }

    public FtpServiceDescriptor() {}


    public String getHost() {
        // A host that was never set falls back to strings[2].
        return (host != null) ? host : strings[2];
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // port is 0 only when it was never set, because setPort refuses anything outside 1 to
        // 65535; in that case the getter reports 21.
        return (port > 0) ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, strings[0]);
        this.port = port;
    }

    public String getType() {
        return (type != null) ? type : DEFAULT_TYPE;
    }

    public void setType(String type) {
        Assert.isContained(type, SUPPORTED_TYPES, strings[0]);
        this.type = type;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * No check is made here, so keyAlias may stay null.
     */
    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }

        FtpServiceDescriptor descriptor = (FtpServiceDescriptor) o;
        // Compares effective values, so a descriptor with no port set matches one explicitly set
        // to 21 on the same host.
        return InetTools.sameBinding(getHost(), getPort(), descriptor.getHost(), descriptor.getPort());
    }

    public int hashCode() {
        // Hashes the effective host and port as 31 * host hash + port. For example, a host whose
        // hash is 10 on port 21 gives 331.
        int result = getHost().hashCode();
        result = 31 * result + getPort();
        return result;
    }

    public String toString() {
        // Returns the same fixed string for every instance, whatever the fields hold.
        return strings[1];
    }

    /**
     * Changes only a one-character input, XORing that character with 8; any other length passes
     * through.
     */
    private static char[] toScrambledChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1 ){
            c[0] = (char) (c[0] ^ 8);
        }
        return c;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 (22, 96, 60, 106, 8),
     * then returns the interned String.
     */
    private static String unscramble(char[] s) {
        for (int i = 0,l = s.length; i < l ; i++) {
            s[i] = (char) (s[i] ^ (
                (i % 5 == 0) ? 22:(
                    (i % 5 == 1) ? 96:(
                        (i % 5 == 2) ? 60:(
                            (i % 5 == 3) ? 106:8)))));
        }
        return new String(s).intern();
    }

		private static final String[] strings = {
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars(""))};
}
