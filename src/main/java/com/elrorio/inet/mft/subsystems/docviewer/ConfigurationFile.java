/*
 * Saves and loads the document viewer settings as four entries in a properties file placed in a
 * subfolder of the given root folder. write reads the current properties first and overwrites only
 * its four keys, so other entries in the file are kept. read builds a configuration from those
 * keys and remembers the file's modification time, which isModified compares against the file's
 * current one to tell whether it changed since the last read. A missing port entry makes
 * Integer.parseInt throw NumberFormatException.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class ConfigurationFile implements DataFile<DocumentViewerConfiguration> {

    private static final char excludedKey = 'D';
    private static final int[] xorKeys = new int[]{
            0x24, 0x57, 0x01, 0x6a, excludedKey
    };

    private static final String PROXY_PORT = decodeString(prepareChars(""));
    private static final String PROXY_HOST = decodeString(prepareChars(""));
    private static final String LICENSE_KEY = decodeString(prepareChars(""));
    private static final String FILENAME = decodeString(prepareChars(""));
    private static final String CUSTOMER_ID = decodeString(prepareChars(""));

    private final File sourceFile;
    private final DataFile<Properties> base;
    /**
     * Zero until the first read. File.lastModified returns 0 for a missing file, so before any
     * read isModified is false while the file is absent and true once it exists.
     */
    private long lastModified;

    public ConfigurationFile(File rootFolder) {
        // The path is root folder, then the folder from labels[0], then FILENAME.
        sourceFile = new File(rootFolder + File.separator + labels[0] + File.separator + FILENAME);
        base = new PropertiesFile(new FileSource(sourceFile));
    }

    /**
     * Tests the dataSource.
     *
     * @return true if write is allowed
     */
    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    /**
     * Tests the dataSource.
     *
     * @return true if read is allowed
     */
    public boolean readAllowed() {
        return base.readAllowed();
    }


    /**
     * Only compares against the time stored by read; write does not update it, so after a write
     * this can report a change.
     */
    public boolean isModified() {
        return lastModified != sourceFile.lastModified();
    }

    /**
     * Writes the specified configuration into the properties file.
     *
     * @param config the data to write
     * @throws IOException if an I/O error occurs
     */
    public void write(DocumentViewerConfiguration config) throws IOException {
        boolean flag = DocumentViewerConfiguration.dirtyFlag;
        // Reading first keeps every other key already in the file.
        Properties properties = base.read();
        properties.setProperty(PROXY_HOST, config.getHost());
        // The port is stored as a decimal string, the form parseInt expects on read.
        properties.setProperty(PROXY_PORT, String.valueOf(config.getPort()));
        properties.setProperty(CUSTOMER_ID, config.getCustomerId());
        properties.setProperty(LICENSE_KEY, config.getLicenseKey());
        base.write(properties);
        if (AbstractEvent.counter != 0) {
            DocumentViewerConfiguration.dirtyFlag = !flag;
        }
    }

    /**
     * Reads the configuration from the Configuration File specified.
     *
     * @return a non-null instance of DocumentViewerConfiguration
     * @throws IOException if an I/O error occurs
     */
    public DocumentViewerConfiguration read() throws IOException {
        Properties properties = base.read();
        // Taken after the properties are read, so the stored time belongs to the version just
        // loaded.
        lastModified = sourceFile.lastModified();
        return new DocumentViewerConfiguration
                (properties.getProperty(PROXY_HOST)
                        , Integer.parseInt(properties.getProperty(PROXY_PORT)),
                        properties.getProperty(CUSTOMER_ID),
                        properties.getProperty(LICENSE_KEY));
    }

    public String toString() {
        return labels[3] + sourceFile + labels[1] + base + labels[2] + lastModified + '}';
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

    private static final String[] labels = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
}
