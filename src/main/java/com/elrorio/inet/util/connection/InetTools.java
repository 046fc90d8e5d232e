package com.elrorio.inet.util.connection;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Address helpers.
 */
public final class InetTools {

    private InetTools() {
    }

    /**
     * @return the address of the host, or the name itself when it can't be resolved
     */
    public static String getIP(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return host;
        }
    }

    public static boolean sameHost(String host1, String host2) {
        return getIP(host1).equals(getIP(host2));
    }

    /**
     * Tells whether two services bind the same port; an empty host stands for all addresses.
     */
    public static boolean sameBinding(String host1, int port1, String host2, int port2) {
        if (port1 != port2) return false;
        if (host1 == null || host1.length() == 0 || host2 == null || host2.length() == 0) return true;
        return sameHost(host1, host2);
    }
}
