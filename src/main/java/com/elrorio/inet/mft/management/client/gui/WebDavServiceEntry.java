/*
 * Presents a WebDAV service descriptor as a row of the services table. Host and port text are
 * rebuilt on every call from the web configuration in the client configuration cache, showing only
 * the protocols the descriptor allows. Host lookups never match such a row, but binding checks
 * compare against both web listeners.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class WebDavServiceEntry implements ServiceEndpoint {
    private static final String[] decodedStrings;
    static {
        decodedStrings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    }

    private final EventContext context;
    private final WebDavServiceDescriptor descriptor;

    public WebDavServiceEntry(EventContext context, WebDavServiceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Every WebDAV row shows the same fixed name, whatever the descriptor.
     */
    public String getName() {
        return decodedStrings[4];
    }

    /**
     * Writes an HTTP part prefixed by [3] and an HTTPS part prefixed by [1], with separator [2]
     * only when both are present; a protocol that is disabled in the configuration shows [0]
     * instead of its address. For example, with both allowed, HTTP on address A and HTTPS
     * disabled, the text is [3] A [2] [1] [0]. Any failure yields a single space rather than an
     * exception.
     */
    public String getHost() {
        try {
            WebConfiguration config = ClientConfigurationCache.loadFromContext(context).
                    getWebConfiguration();
            StringBuffer item = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                item.append(decodedStrings[3]).append(config.getHttpEnabled() ?
                    config.getHttpAddress() : decodedStrings[0]);
            }
            if (descriptor.getHttpsAllowed()) {
                item.append((item.length() > 0) ? decodedStrings[2] : "");
                item.append(decodedStrings[1]).append(config.getHttpsEnabled() ?
                    config.getHttpsAddress() : decodedStrings[0]);
            }
            return item.toString();
        } catch (Throwable e) {
            return " ";
        }
    }

    /**
     * Same layout as getHost, with port numbers instead of addresses.
     */
    public String getPort() {
        try {
            WebConfiguration config = ClientConfigurationCache.loadFromContext(context).
                    getWebConfiguration();
            StringBuffer item = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                item.append(decodedStrings[3]).append(config.getHttpEnabled() ?
                    Integer.toString(config.getHttpPort()) : decodedStrings[0]);
            }
            if (descriptor.getHttpsAllowed()) {
                item.append((item.length() > 0) ? decodedStrings[2] : "");
                item.append(decodedStrings[1]).append(config.getHttpsEnabled() ?
                    Integer.toString(config.getHttpsPort()) : decodedStrings[0]);

            }
            return item.toString();
        } catch (Throwable e) {
            return " ";
        }
    }

    public String getDetails() {
        return "";
    }

    public ServiceDescriptor getServiceDescriptor() {
        return descriptor;
    }

    /**
     * Always false, so a host lookup never assigns a domain because of a WebDAV row.
     */
    public boolean matchesHost(String host) {
        return false;
    }

    /**
     * Checks against both the HTTP and HTTPS listeners, whatever the descriptor allows or whether
     * they are enabled; a failure to read the configuration counts as no match.
     */
    public boolean matchesBinding(String host, int port) {
        try {
            WebConfiguration config = ClientConfigurationCache.loadFromContext(context).
                    getWebConfiguration();
            return (InetTools.sameBinding(host, port, config.getHttpAddress(), config.getHttpPort())) ||
                (InetTools.sameBinding(host, port, config.getHttpsAddress(), config.getHttpsPort()));
        } catch (Throwable e) {
            return false;
        }
    }
    /**
     * A one-character input gets one more XOR with the fifth key value.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 104;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key.
    @SuppressWarnings("empty-statement")
    private static String decodeString(char[] chars) {
        // Changes the array in place, with the key chosen by index modulo 5, and interns the
        // result.
        char[] cArray = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 16;
                    break;
                case 1:
                    keyChar = 30;
                    break;
                case 2:
                    keyChar = 86;
                    break;
                case 3:
                    keyChar = 92;
                    break;
                default:
                    keyChar = 104;
            }
            cArray[i] = (char) (cArray[i] ^ keyChar);
        }
        return new String(cArray).intern();
    }
}
