package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data source which defines file contents within some resource within the current class loader.
 *
 * @see com.elrorio.util.serialization.DataFile
 */
public class ResourceSource implements DataSource {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String resourceName;

    /** Masked text pieces used for messages and {@link #toString()}. */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates new instance of the ResourceSource using the given resource name
     *
     * @param resourceName non-null resource name
     */
    public ResourceSource(String resourceName) {
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Returns {@code false}
     */
    public boolean writeAllowed() {
        return false;
    }

    /**
     * Opens the resource and returns {@code true}. If resource is not opened, returns
     * {@code false}
     */
    public boolean readAllowed() {
        try {
            getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the resource using the current classloader instance
     */
    public InputStream getInputStream() throws IOException {
        ClassLoader classLoader = getClass().getClassLoader();
        InputStream resource = classLoader.getResourceAsStream(resourceName);
        if (resource == null) {
            throw new IOException(STRINGS[1]);
        }
        return resource;
    }

    /**
     * Throws an error
     */
    public OutputStream getOutputStream() throws IOException {
        throw new IOException(STRINGS[0]);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return STRINGS[2]
                + resourceName + '\''
                + "";
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    /**
     * Removes the XOR mask from the given characters.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
