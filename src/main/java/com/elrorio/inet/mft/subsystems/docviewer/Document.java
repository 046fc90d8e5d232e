/*
 * Describes a document that can be shared: a logical name, the canonical path of an existing local
 * file, and a virtual path set later. The constructor checks the name and requires the path to be
 * an existing regular file, then resolves it to a canonical path, which can throw IOException.
 * Equality and hash code use only the logical name, so two documents with the same name but
 * different files count as equal, and a hash set keeps only one of them.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

public class Document {

    private final String logicalName;
    private final String localPath;
    /**
     * Null until setVirtualPath is called; the setter checks each new value.
     */
    private String virtualPath;

    public Document(String logicalName, File localFile) throws IOException {
        Assert.isValidString(logicalName);
        this.logicalName = logicalName;
        Assert.isTrue(localFile.isFile(), messages[3]);
        // getCanonicalPath resolves relative parts and links, so two ways of naming one file give
        // the same stored path.
        this.localPath = localFile.getCanonicalPath();
    }

    public String getLogicalName() {
        return logicalName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public void setVirtualPath(String virtualPath) {
        Assert.isValidString(virtualPath);
        this.virtualPath = virtualPath;
    }

    /**
     * Paths are ignored on purpose here, matching hashCode, which also uses only the logical name.
     */
    public boolean equals(Object rhs) {
        if (this == rhs) return true;
        if (rhs == null || getClass() != rhs.getClass()) return false;

        Document document = (Document) rhs;
        if (!logicalName.equals(document.logicalName)) return false;

        return true;
    }

    public int hashCode() {
        return logicalName.hashCode();
    }

    public String toString() {
        return messages[1] + logicalName + '\''
                + messages[2] + localPath + '\''
                + messages[0] + virtualPath + '\''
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

    private static final char excludedKey = '5';
    private static final int[] xorKeys = new int[]{
            0x28, 0x0c, 0x26, 0x5b, excludedKey
    };
    private static final String[] messages = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
}
