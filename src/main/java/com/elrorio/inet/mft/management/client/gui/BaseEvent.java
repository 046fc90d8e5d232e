/*
 * Presents an SFTP service descriptor through the ServiceEndpoint view. Host, port and key alias
 * are read straight from the wrapped descriptor. The display name and the details prefix come from
 * class constants built once when the class loads. The descriptor field is final, so every query
 * reads the same object.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class BaseEvent implements ServiceEndpoint {
    private final SftpServiceDescriptor descriptor;
    /**
     * Built by prepare then decode at class load; index 1 serves as the name and index 0 as the
     * prefix in getDetails.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    public BaseEvent(SftpServiceDescriptor descriptor) {
        // The descriptor is asserted non-null before storing, because every getter dereferences it
        // without a check.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return strings[1];
    }

    public String getHost() {
        return this.descriptor.getHost();
    }

    public String getPort() {
        // The int port becomes its decimal text; for example 22 gives "22".
        return Integer.toString(this.descriptor.getPort());
    }

    public String getDetails() {
        return strings[0] + this.descriptor.getAuthenticationType();
    }

    public ServiceDescriptor getServiceDescriptor() {
        return this.descriptor;
    }

    public boolean matchesHost(String alias) {
        // Compares against the descriptor's key alias, not its host; equals is called on the
        // argument, so a null alias throws NullPointerException while a null stored alias just
        // gives false.
        return alias.equals(this.descriptor.getKeyAlias());
    }

    public boolean matchesBinding(String host, int port) {
        // Delegates the comparison to InetTools.sameBinding, with the caller's host and port first
        // and the descriptor's pair second.
        return InetTools.sameBinding(host, port, this.descriptor.getHost(), this.descriptor.getPort());
    }

    // Decodes the masked string constants of this class
    private static char[] prepare(String s) {
        // Single-character input gets one extra XOR before decode; longer input passes through
        // unchanged as a new char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so the key
        // pattern repeats every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
