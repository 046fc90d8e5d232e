/*
 * Stores a ManagerConfiguration as properties through a PropertiesFile over the given DataSource.
 * write converts the configuration into key/value properties and passes them to the base file.
 * read parses the base file's properties back, using a fallback value for each missing key. The
 * base file receives a Blowfish StringCrypter together with the password key. Every key name and
 * the crypter's key material are decoded while the class initialises.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class ManagerConfigurationFile implements DataFile<ManagerConfiguration> {

    private static final String TIMEOUT_KEY;
    private static final String HOST_KEY;
    private static final String PASSWORD_KEY;
    private static final String LOG_KEY;
    private static final String PORT_KEY = decode(xorChars(""));
    /**
     * The key material is two decoded constants joined by StringTools.encode. Because the field is
     * static final, one crypter is built when the class loads and shared by every instance.
     */
    private static final StringCrypter CRYPTER = StringCrypter.createBlowfishCrypter(StringTools.encode(decode(xorChars("")), decode(xorChars(""))));
    private final DataFile<Properties> base;
    private static final String strings[];

    public ManagerConfigurationFile(DataSource ds) {
        // Each instance wraps its own PropertiesFile. Read and write permission come from that
        // file, as the two methods below show.
        base = new PropertiesFile(ds, CRYPTER, PASSWORD_KEY);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(ManagerConfiguration object) throws IOException {
        // Each call converts the configuration afresh. Nothing is cached, so a read after a write
        // reparses the stored properties.
        base.write(config2Properties(object));
    }

    public ManagerConfiguration read() throws IOException {
        return properties2Config(base.read());
    }

    /**
     * Shows the wrapped base file through its own toString.
     */
    public String toString() {
        return strings[1] + base + '}';
    }

    private Properties config2Properties(ManagerConfiguration config) {
        DataProperties p = new DataProperties();
        p.setProperty(HOST_KEY, config.getHost());
        p.setProperty(PORT_KEY, config.getPort());
        p.setProperty(PASSWORD_KEY, config.getPassword());
        p.setProperty(TIMEOUT_KEY, config.getConnectionTimeout());
        p.setProperty(LOG_KEY, config.getDebug());
        return p;
    }

    private ManagerConfiguration properties2Config(Properties ps) throws IOException {
        DataProperties p = new DataProperties(ps);
        // Missing keys fall back to host strings[0], port 20880, timeout 0 and debug false. The
        // values pass through the unchecked constructor, so a stored port of 0 is not rejected
        // here.
        return new ManagerConfiguration(p.getProperty(HOST_KEY, strings[0]), p.getProperty(PORT_KEY, 20880), p.getProperty(PASSWORD_KEY, ""), p.getProperty(TIMEOUT_KEY, 0), p.getProperty(LOG_KEY, false));
    }

    static {
        TIMEOUT_KEY = decode(xorChars(""));
        HOST_KEY = decode(xorChars(""));
        PASSWORD_KEY = decode(xorChars(""));
        LOG_KEY = decode(xorChars(""));
        strings = (new String[] {
                decode(xorChars("")), decode(xorChars(""))
            });
    }

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char array gets this extra XOR before decode.
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 43; break;
                case 1: key = 95; break;
                case 2: key = 75; break;
                case 3: key = 22; break;
                default: key = 21; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
