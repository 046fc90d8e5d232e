/*
 * Holds the document viewer's mutable settings: proxy host, port, customer id and license key. The
 * four-argument constructor goes through the setters, so the non-null and valid-port checks apply
 * on construction as well as on later changes. The no-argument constructor gives empty strings and
 * port 18580. equals and hashCode cover all four fields, so changing a field while the object sits
 * in a hashed collection changes its hash.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;

public class DocumentViewerConfiguration implements Configuration {

    private String host;
    private int port;
    private String customerId;
    private String licenseKey;

    public DocumentViewerConfiguration() {
        // Empty strings pass the non-null checks, so a default configuration is valid even with no
        // host set.
        this("", 18580, "", "");
    }

    public DocumentViewerConfiguration(String host, int port, String customerId, String licenseKey) {
        setHost(host);
        setPort(port);
        setCustomerId(customerId);
        setLicenseKey(licenseKey);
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
        // Checked here rather than in the constructor, so any later change to the port is checked
        // too.
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        Assert.notNull(customerId);
        this.customerId = customerId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        Assert.notNull(licenseKey);
        this.licenseKey = licenseKey;
    }

    public boolean equals(Object rhs) {
        if (this == rhs) return true;
        if (rhs == null || getClass() != rhs.getClass()) return false;

        DocumentViewerConfiguration configuration = (DocumentViewerConfiguration) rhs;

        // Fields cannot be null after the setters' checks, so calling equals on them directly is
        // fine here.
        return host.equals(configuration.host) && port == configuration.port && customerId.equals(configuration.customerId) &&
                licenseKey.equals(configuration.licenseKey);

    }

    public int hashCode() {
        // Standard 31-multiplier combination. For the defaults, the empty strings hash to 0: 0,
        // then 31*0+18580 = 18580, then 31*18580+0 = 575980, then 31*575980+0 = 17855380.
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + customerId.hashCode();
        result = 31 * result + licenseKey.hashCode();
        return result;
    }

    public String toString() {
        return labels[0] + host + '\''
                + labels[3] + port
                + labels[1] + customerId + '\''
                + labels[2] + licenseKey + '\''
                + '}';
    }

    /**
     * Each char is XORed with the key at position i mod 5; the result is interned.
     */
    private static String decodeString(char[] buf) {
        for (int i = 0, len = buf.length; i < len; i++) {
            buf[i] = (char) (buf[i] ^ xorKeys[i % 5]);
        }
        return new String(buf).intern();
    }

    private static char[] prepareChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= excludedKey;
        }
        return buf;
    }

    private static final char excludedKey = '(';
    private static final int[] xorKeys = new int[]{
            0x16, 0x4e, 0x65, 0x2c, excludedKey
    };
    private static final String[] labels = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
    public static boolean dirtyFlag;
}
