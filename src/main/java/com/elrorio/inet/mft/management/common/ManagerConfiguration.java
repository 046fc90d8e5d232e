/*
 * Mutable connection settings for a manager: host, port, password, connection timeout and a debug
 * flag. The full constructor stores its arguments unchecked. The setters validate: host and
 * password must be non-null, port must be in 1–65535, and the timeout must be at least 0. The
 * no-argument constructor uses the defaults declared below, and the copy constructor copies
 * another instance field by field. isSameBinding compares only host and port, and toString prints
 * every field except the password.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ManagerConfiguration {

    /**
     * This assigns fields directly without the setters' checks, so a null host, a port of 0 or a
     * negative timeout is accepted here.
     */
    public ManagerConfiguration(String host, int port, String password, long connectionTimeout, boolean debug) {
        this.host = host;
        this.port = port;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.debug = debug;
    }

    public ManagerConfiguration() {
        // The default host is strings[0]. The other values come from the Default_ constants below.
        this(strings[0], Default_Port, Default_Password, Default_Timeout, Default_Debug);
    }

    public ManagerConfiguration(ManagerConfiguration mc) {
        // This reads mc's fields directly, so a null mc throws NullPointerException.
        this(mc.host, mc.port, mc.password, mc.connectionTimeout, mc.debug);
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

    public void setPort(int port) {
        // Both ends are inclusive: 1 and 65535 pass, while 0 and 65536 fail.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[7]);
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero passes. Any negative value fails.
        Assert.greaterOrEqual(connectionTimeout, 0L, strings[1]);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isSameBinding(ManagerConfiguration mc) {
        // Only host and port go to InetTools.sameBinding. Password, timeout and debug have no
        // effect on the result.
        return InetTools.sameBinding(host, port, mc.host, mc.port);
    }

    public String toString() {
        // The pieces are joined as strings[2], 3, 6, 5, 4 around host, port, timeout and debug.
        // The password field is never read here.
        return strings[2] + host + '\'' + strings[3] + port + strings[6] + strings[5] + connectionTimeout + strings[4] + debug + '}';
    }

    private String host;
    private int port;
    private String password;
    private long connectionTimeout;
    private boolean debug;
    /**
     * This differs from the 20880 that ManagerConfigurationFile falls back to when the port key is
     * missing.
     */
    private static final int Default_Port = 10880;
    private static final String Default_Password = "";
    private static final long Default_Timeout = 0L;
    private static final boolean Default_Debug = false;
    /**
     * The array index is not the print order. toString uses indexes 2, 3, 6, 5 and 4, the
     * no-argument constructor uses 0, and the setters use 1 and 7.
     */
    private static final String strings[] = {
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))
    };

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char array gets this extra XOR before decode.
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 119; break;
                case 1: key = 58; break;
                case 2: key = 119; break;
                case 3: key = 10; break;
                default: key = 84; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
