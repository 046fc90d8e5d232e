/*
 * Adapts a Properties-based DataFile so that it reads and writes WebConfiguration objects. On
 * write, the configuration is flattened into DataProperties under fixed keys and handed to the
 * wrapped file. On read, the loaded Properties are turned back into a configuration, with a
 * default for each missing key. Read and write permission checks pass straight through to the
 * wrapped file. The keys, the default host and the toString header are built in the static block
 * by the same unmasking scheme WebApplicationConfiguration uses, but with a different key table.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class WebConfigurationFile implements DataFile<WebConfiguration> {
    /**
     * The wrapped file does all actual I/O, and its permissions are reported unchanged.
     */
    private final DataFile<Properties> base;
    private static final String DOMAIN_KEY;
    private static final String DEFAULT_HOST;
    private static final String HTTP_ENABLED_KEY;
    private static final String HTTPS_ENABLED_KEY;
    private static final String EXCLUDED_CIPHERS_KEY;
    private static final String HTTP_REDIRECTION_KEY;
    private static final String CLIENT_CERTIFICATE_REQUIRED_KEY;
    private static final String LOST_PASSWORD_ENABLED_KEY;
    private static final String KEY_ALIAS_KEY;
    private static final String HTTP_PORT_KEY;
    private static final String HTTPS_PORT_KEY;
    private static final String HTTP_HOST_KEY;
    private static final String HTTPS_HOST_KEY;
    private static final String DOMAIN_VISIBLE_KEY;
    private static final String SERVER_NAME_KEY;
    private static final String header;

    /**
     * Used by properties2Config when a port key is missing from the stored properties.
     */
    private static final int DEFAULT_HTTP_PORT = 80;
    private static final int DEFAULT_HTTPS_PORT = 443;

    static {
            header = unmask(toMaskedChars(""));
            HTTPS_HOST_KEY = unmask(toMaskedChars(""));
            DOMAIN_VISIBLE_KEY = unmask(toMaskedChars(""));
            HTTP_REDIRECTION_KEY = unmask(toMaskedChars(""));
            SERVER_NAME_KEY = unmask(toMaskedChars(""));
            DEFAULT_HOST = unmask(toMaskedChars(""));
            HTTP_ENABLED_KEY = unmask(toMaskedChars(""));
            HTTPS_ENABLED_KEY = unmask(toMaskedChars(""));
            EXCLUDED_CIPHERS_KEY = unmask(toMaskedChars(""));
            DOMAIN_KEY = unmask(toMaskedChars(""));
            CLIENT_CERTIFICATE_REQUIRED_KEY = unmask(toMaskedChars(""));
            LOST_PASSWORD_ENABLED_KEY = unmask(toMaskedChars(""));
            KEY_ALIAS_KEY = unmask(toMaskedChars(""));
            HTTP_PORT_KEY = unmask(toMaskedChars(""));
            HTTPS_PORT_KEY = unmask(toMaskedChars(""));
            HTTP_HOST_KEY = unmask(toMaskedChars(""));
    }

    /**
     * Assert.notNull rejects a null delegate, so later calls can use base without a check.
     */
    public WebConfigurationFile(DataFile<Properties> base) {
        Assert.notNull(base);
        this.base = base;
    }

    /**
     * Wraps the raw source in a PropertiesFile, so the stored form is a properties file.
     */
    public WebConfigurationFile(DataSource source) {
        this(new PropertiesFile(source));
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    /**
     * Every field is written on each call, so the stored file always holds a complete
     * configuration, not a partial update.
     */
    public void write(WebConfiguration config) throws IOException {
        base.write(config2Properties(config));
    }

    /**
     * Keys missing from the loaded properties do not fail the read; properties2Config supplies a
     * default for each one.
     */
    public WebConfiguration read() throws IOException {
        return properties2Config(base.read());
    }

    @Override
    public String toString() {
        // Shows the header, then the string form of the delegate file, then a closing brace.
        return header + base + '}';
    }

    /**
     * The lost-password, domain-visible and client-certificate flags go through setBoolean; the
     * other fields use setProperty. The excluded cipher list is joined into a single value with
     * StringTools.combine, and properties2Config splits it back with the same separator argument.
     */
    private DataProperties config2Properties(WebConfiguration config) {
        DataProperties properties = new DataProperties();
        properties.setProperty(HTTP_ENABLED_KEY, config.getHttpEnabled());
        properties.setProperty(HTTP_HOST_KEY, config.getHttpAddress());
        properties.setProperty(HTTP_PORT_KEY, config.getHttpPort());
        properties.setProperty(HTTPS_ENABLED_KEY, config.getHttpsEnabled());
        properties.setProperty(HTTPS_HOST_KEY, config.getHttpsAddress());
        properties.setProperty(HTTPS_PORT_KEY, config.getHttpsPort());
        properties.setProperty(KEY_ALIAS_KEY, config.getKeyAlias());
        properties.setProperty(EXCLUDED_CIPHERS_KEY, StringTools.combine("", config.getExcludedCiphers()));
        properties.setBoolean(LOST_PASSWORD_ENABLED_KEY, config.getLostPasswordEnabled());
        properties.setProperty(HTTP_REDIRECTION_KEY, config.getRedirectHttp());
        properties.setBoolean(DOMAIN_VISIBLE_KEY, config.getDomainVisible());
        properties.setProperty(DOMAIN_KEY, config.getDefaultDomain());
        properties.setBoolean(CLIENT_CERTIFICATE_REQUIRED_KEY, config.isClientCertificateRequired());
        properties.setProperty(SERVER_NAME_KEY, config.getServerName());
        return properties;
    }

    /**
     * The arguments must stay in the order of the WebConfiguration constructor. Defaults are: HTTP
     * and HTTPS disabled, both hosts DEFAULT_HOST, ports 80 and 443, empty key alias, lost
     * password enabled, no redirection, domain visible, client certificate not required, and empty
     * domain and server name. For example, properties holding only an HTTPS port of 8443 give
     * HTTPS disabled on DEFAULT_HOST at port 8443, with HTTP on port 80.
     */
    private WebConfiguration properties2Config(Properties properties) {
        DataProperties dataProperties = new DataProperties(properties);
        return new WebConfiguration(dataProperties.getProperty(HTTP_ENABLED_KEY, false),
            dataProperties.getProperty(HTTP_HOST_KEY, DEFAULT_HOST),
            dataProperties.getProperty(HTTP_PORT_KEY, DEFAULT_HTTP_PORT),
            dataProperties.getProperty(HTTPS_ENABLED_KEY, false),
            dataProperties.getProperty(HTTPS_HOST_KEY, DEFAULT_HOST),
            dataProperties.getProperty(HTTPS_PORT_KEY, DEFAULT_HTTPS_PORT), dataProperties.getProperty(KEY_ALIAS_KEY, ""),
            StringTools.split(dataProperties.getProperty(EXCLUDED_CIPHERS_KEY, ""), "", false),
            dataProperties.getProperty(LOST_PASSWORD_ENABLED_KEY, true),
            dataProperties.getProperty(HTTP_REDIRECTION_KEY, false),
            dataProperties.getProperty(DOMAIN_VISIBLE_KEY, true),
            dataProperties.getProperty(DOMAIN_KEY, ""),
            dataProperties.getBoolean(CLIENT_CERTIFICATE_REQUIRED_KEY, false),
            dataProperties.getProperty(SERVER_NAME_KEY, "")
        );
    }

    /**
     * Only a one-character input is XORed, here with 0x31. Any other length comes back as its
     * plain char array.
     */
    private static char[] toMaskedChars(String label) {
        char[] chars = label.toCharArray();
        if(chars.length==1){
            chars[0] ^= 0x31;
        }
        return chars;
    }

    /**
     * XORs each character in place with getKeyChar(i % 5), so the key cycles every five positions.
     * The result is interned.
     */
    private static String unmask(char[] chars) {
        for(int i=0,len=chars.length;i<len;i++){
            char ch = (char) (chars[i] ^ (char) getKeyChar(i%5));
            chars[i] = ch;
        }
        return (new String(chars)).intern();
    }

    /**
     * Positions 0 to 3 have their own values; the default branch handles position 4, the only
     * other value i % 5 produces.
     */
    private static int getKeyChar(int base) {
        switch(base) {
            case 0:
                return 20;
            case 1:
                return 49;
            case 2:
                return 17;
            case 3:
                return 19;
            default:
                return 49;
        }
    }
}
