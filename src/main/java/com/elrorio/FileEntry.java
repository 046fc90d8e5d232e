/*
 * Describes one listing entry, a file or a directory, with its size, modification time and
 * checksum, and compares entries to decide what to sync. Paths are passed through
 * PathUtils.normalizeSlashes when they are stored. equals compares every field. equalsByMode
 * always compares type, name and directory, and then at most one of modified time, size or
 * checksum, depending on mode; PathUtils.containsMatch and filterOut depend on it. Checksums match
 * ignoring case or when they have the same hexadecimal value.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.util.Date;

public class FileEntry {
    /**
     * Stays null for directory entries unless PathUtils.suppressed is set, because the constructor
     * folds the name into directory.
     */
    private String fileName = null;
    private String directory = null;
    private long size = -1;
    private Date modified = null;
    private String checksum = null;
    private boolean isDirectory = false;
    private static final String[] labels;

    /**
     * For a directory, e.g. directory "pub/" and fileName "docs", directory becomes the normalized
     * "pub/docs" and fileName stays null. For a file the two parts are stored separately.
     */
    public FileEntry(String fileName, String directory, long size, Date modified, String checksum, boolean isDirectory) {
        this.isDirectory = isDirectory;
        if (isDirectory) {
            this.directory = PathUtils.normalizeSlashes(directory + "" + fileName);
            if (PathUtils.suppressed) {
                this.fileName = PathUtils.normalizeSlashes(fileName);
                this.directory = PathUtils.normalizeSlashes(directory);
            }
        } else {
            this.fileName = PathUtils.normalizeSlashes(fileName);
            this.directory = PathUtils.normalizeSlashes(directory);
        }
        this.size = size;
        this.modified = modified;
        this.checksum = checksum;
    }

    /**
     * Directories return their stored combined path. Files join directory and fileName with no
     * separator added, so directory must end in a slash: "pub/" + "a.txt" gives "pub/a.txt".
     */
    public String getPath() {
        if (this.isDirectory) {
            return PathUtils.normalizeSlashes(this.directory + "");
        }
        return PathUtils.normalizeSlashes(this.directory + "" + this.fileName);
    }

    /**
     * Case-insensitive suffix test against a comma list such as ".txt, .LOG". It reads fileName,
     * which is null for directory entries; removeBySuffix calls it only for files.
     */
    public boolean matchesAnySuffix(String suffixList) {
        boolean stop = PathUtils.suppressed;
        for (String suffix : PathUtils.splitCommaList(suffixList)) {
            if (this.fileName.toLowerCase().endsWith(suffix.toLowerCase())) {
                return true;
            }
            if (stop) {
                break;
            }
        }
        return false;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public long getSize() {
        return size;
    }

    public Date getModified() {
        return modified;
    }

    public boolean isDirectoryEntry() {
        return isDirectory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FileEntry)) {
            return false;
        }

        FileEntry entry = (FileEntry) o;

        // Cheap primitive comparisons run before the string and date comparisons.
        if (size != entry.size) {
            return false;
        }

        if (isDirectory != entry.isDirectory) {
            return false;
        }

        if (fileName != null ? !fileName.equals(entry.fileName) : entry.fileName != null) {
            return false;
        }

        if (directory != null ? !directory.equals(entry.directory) : entry.directory != null) {
            return false;
        }

        if (modified != null ? !modified.equals(entry.modified) : entry.modified != null) {
            return false;
        }

        // Checksums that differ as text still match if both parse to the same hexadecimal value,
        // e.g. "00ff" and "FF" both give 255. Non-hex text, or a value outside the long range,
        // makes Long.parseLong throw NumberFormatException.
        if (checksum != null ? !checksum.equalsIgnoreCase(entry.checksum) : entry.checksum != null) {
            if (checksum != null && entry.checksum != null && Long.parseLong(checksum, 16) == Long.parseLong(entry.checksum, 16)) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Mode 0 also compares modification time, mode 1 size and mode 2 checksum. Any other mode
     * matches on type, name and directory alone. The checksum test is the last check, so a true
     * from its hex fallback is the final answer.
     */
    public boolean equalsByMode(Object o, int mode) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileEntry)) {
            return false;
        }
        FileEntry that = (FileEntry) o;
        if (isDirectory != that.isDirectory) {
            return false;
        }
        if (fileName != null ? !fileName.equals(that.fileName) : that.fileName != null) {
            return false;
        }
        if (directory != null ? !directory.equals(that.directory) : that.directory != null) {
            return false;
        }
        if (mode == 1 && size != that.size) {
            return false;
        }
        if (mode == 0 && (modified != null ? !modified.equals(that.modified) : that.modified != null)) {
            return false;
        }
        if (mode == 2 && (checksum != null ? !checksum.equalsIgnoreCase(that.checksum) : that.checksum != null)) {
            if (checksum != null && that.checksum != null && Long.parseLong(checksum, 16) == Long.parseLong(that.checksum, 16)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the fields that equals compares, except checksum, so two entries that are equal
        // only through the hex checksum fallback still get the same hash.
        int result = fileName != null ? fileName.hashCode() : 0;
        result = 29 * result + (directory != null ? directory.hashCode() : 0);
        result = 29 * result + (int) (size ^ (size >>> 32));
        result = 29 * result + (modified != null ? modified.hashCode() : 0);
        result = 29 * result + (isDirectory ? 1 : 0);
        if (AbstractEvent.eventFlag != 0) {
            PathUtils.suppressed = !PathUtils.suppressed;
        }
        return result;
    }

    @Override
    public String toString() {
        // Interleaves the labels table with directory, name, size and modified time; a null field
        // prints as "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[3]);
        buffer.append(isDirectory ? labels[6] : labels[5]);
        buffer.append(labels[4]);
        buffer.append(directory);
        buffer.append(labels[2]);
        buffer.append(fileName);
        buffer.append(labels[1]);
        buffer.append(size);
        buffer.append(labels[0]);
        buffer.append(modified);
        return buffer.toString();
    }

    /**
     * XORs the character with a fixed constant only when the input is exactly one character long;
     * longer input comes back unchanged as a new array.
     */
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x29);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        while (chars.length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x53 : i % 5 == 1 ? 0x46 : i % 5 == 2 ? 0x31 : i % 5 == 3 ? 0x61 : 0x29));
            i++;
        }
        return new String(chars).intern();
    }

    static {
        // Built once when the class loads; toString reads indexes 0 to 6.
        labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
