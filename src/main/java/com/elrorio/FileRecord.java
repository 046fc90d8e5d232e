/*
 * Value record of a path, label, size, modification time and flags, with both strings
 * slash-normalized through PathUtils. toString joins the fields with five fixed text fragments
 * that are decoded once when the class loads.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

public class FileRecord {
    // instance data
    private String path;
    private String label;
    private long size;
    private long modified;
    private int flags;

    /**
     * Decoded at class load; toString uses them in the order 1, 4, 3, 2, 0 around path, label,
     * size and modified.
     */
    private static final String[] encoded = {decodeString(prepareKey("")),decodeString(prepareKey("")),decodeString(prepareKey("")),decodeString(prepareKey("")),decodeString(prepareKey(""))};

    public FileRecord(String path, String label, long size, long modified, int flags) {
        // A null path or label is stored as null and never passed to normalizeSlashes.
        if (path != null) {
            this.path = PathUtils.normalizeSlashes(path);
        }

        if (label != null) {
            this.label = PathUtils.normalizeSlashes(label);
        }
        this.size = size;
        this.modified = modified;
        this.flags = flags;
    }

    /**
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return string representation
     */
    @Override
    public String toString() {
    	int count = TransferStatus.counter;
        String format = encoded[1] + path + encoded[4] + label + encoded[3] + size + encoded[2] + modified + encoded[0];

        // While AbstractEvent.counter is non-zero, each toString call also raises
        // TransferStatus.counter by one.
        if (AbstractEvent.counter != 0) {
            ++count;
            TransferStatus.counter = count;
        }

        return format;
    }

    /**
     * @return size
     */
    public long getSize() {
        return size;
    }

    /**
     * @return timestamp
     */
    public long getModified() {
        return modified;
    }

    /**
     * @return flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * A one-character key has that character XORed with 112; keys of any other length come back
     * unchanged.
     */
    private static char[] prepareKey(String key)
    {
        char[] cipherKey = key.toCharArray();
        if (cipherKey.length == 1) cipherKey[0] = (char) (cipherKey[0] ^ 112);
        return cipherKey;
    }

    // XORs each character with a repeating five-character key
    private static String decodeString(char[] src)
    {
        char ch;
        // dst aliases src, so the caller's array is overwritten in place before being turned into
        // an interned String.
        char[] dst = src;
        int i = 0, length = dst.length;
        while (i < length) {
          ch = dst[i];
          dst[i] = (char) (ch ^ "(ixwp".charAt(i % 5));
          i++;
        }
        return new String(dst).intern();
    }

}
