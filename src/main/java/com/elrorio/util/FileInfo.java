package com.elrorio.util;

import java.io.File;

/**
 * This class is an abstract representation of a file and directory
 * pathname.
 */

public class FileInfo {

    public static final char DIRECTORY = 'd';
    public static final char REGULAR = '-';
    public static final int DIRECTORY_LINKS = 3;
    public static final int FILE_LINKS = 1;

    private String name;
    private char type;
    private int inode;
    private long length;
    private String user;
    private String group;
    private long modificationTime;
    private boolean readable;
    private boolean writable;
    private boolean canUpdatePermissions;

    /**
     * Creates file information from a local file.
     *
     * @param file local file
     * @return file information
     */
    public static FileInfo fromFile(File file) {
        return new FileInfo(
            file.getName(),
            file.isDirectory() ? DIRECTORY : REGULAR,
            file.isDirectory() ? DIRECTORY_LINKS : FILE_LINKS,
            file.length(),
            "",
            "",
            file.lastModified(),
            file.canRead(),
            file.canWrite(),
            true);
    }

    public FileInfo(String name, char type, int inode, long length, String user, String group, long modificationTime, boolean readable, boolean writable, boolean canUpdatePermissions) {
        this.name = name;
        this.type = type;
        this.inode = inode;
        this.length = length;
        this.user = user;
        this.group = group;
        this.modificationTime = modificationTime;
        this.readable = readable;
        this.writable = writable;
        this.canUpdatePermissions = canUpdatePermissions;
    }

    public FileInfo() {
    }

    /**
     * Returns file name.
     *
     * @return file name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets file name.
     *
     * @param name file name
     */
    public void setName(String name) {
        Assert.notNull(name);

        this.name = name;
    }

    /**
     * Returns type of the node.
     *
     * @return type of the node
     */
    public char getType() {
        return type;
    }

    /**
     * Sets type of the node.
     *
     * @param type type of the node
     */
    public void setType(char type) {
        this.type = type;
    }

    /**
     * Returns inode.
     *
     * @return inode
     */
    public int getInode() {
        return inode;
    }

    /**
     * Sets inode.
     *
     * @param inode inode
     */
    public void setInode(int inode) {
        this.inode = inode;
    }

    /**
     * Returns file length in bytes.
     *
     * @return file length
     */
    public long getLength() {
        return length;
    }

    /**
     * Sets file length.
     *
     * @param length file length
     */
    public void setLength(long length) {
        Assert.greaterOrEqual(length, 0L, strings[10] + length);

        this.length = length;
    }

    /**
     * Returns the owner's name.
     *
     * @return owner's name
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets owner.
     *
     * @param user owner
     */
    public void setUser(String user) {
        Assert.notNull(user);

        this.user = user;
    }

    /**
     * Returns the group's name.
     *
     * @return the group's name
     */
    public String getGroup() {
        return group;
    }

    /**
     * Sets group.
     */
    public void setGroup(String group) {
        Assert.notNull(group);

        this.group = group;
    }

    /**
     * Returns file modification time in milliseconds.
     *
     * @return file modification time in milliseconds
     */
    public long getModificationTime() {
        return modificationTime;
    }

    /**
     * Sets modification time.
     *
     * @param modificationTime modification time
     */
    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * Returns the read permission value of this file.
     * @see java.io.File
     *
     * @return readable
     */
    public boolean isReadable() {
        return readable;
    }

    /**
     * Sets read flag for the file.
     * @see java.io.File#setReadable(boolean readable)
     * @param readable read flag
     */
    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    /**
     * Returns whether the current process can write to this file.
     * @see java.io.File#canWrite()
     *
     * @return writable flag
     */
    public boolean isWritable() {
        return writable;
    }

    /**
     * Sets whether the current process can write to this file.
     * @see java.io.File#setWritable(boolean writable)
     *
     * @param writable flag
     */
    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * Check if can update permissions.
     *
     * @return true if permissions can be updated
     */
    public boolean canUpdatePermissions() {
        return canUpdatePermissions;
    }

    /**
     * Set if can update permissions.
     *
     * @param canUpdatePermissions flag
     */
    public void setCanUpdatePermissions(boolean canUpdatePermissions) {
        this.canUpdatePermissions = canUpdatePermissions;
    }

    /**
     * Returns file permissions.
     *
     * @return file permissions
     */
    public UnixFilePermissions getPermissions() {
        return new UnixFilePermissions(
            getType() == DIRECTORY ? 0040000 : 0100000,
            readable, writable, false,
            readable, writable, false,
            readable, writable, false);
    }

    /**
     * Return string representation of this object.
     *
     * @return string representation of this object.
     */
    @Override
    public String toString() {
        return strings[2] + name + '\'' +
                strings[8] + type +
                strings[4] + inode +
                strings[6] + length +
                strings[7] + user + '\'' +
                strings[5] + group + '\'' +
                strings[9] + modificationTime +
                strings[1] + readable +
                strings[3] + writable +
                strings[0] + canUpdatePermissions +
                '}';
    }

    /**
     * Compares this object with specified object for equality.
     *
     * @param o the object to compare with
     * @return true if the specified object is the same as this, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileInfo info = (FileInfo) o;

        return name.equals(info.name);
    }

    /**
     * Returns the hash code value for this object.
     *
     * @return the hash code value for this object
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    private static final String[] strings = new String[] {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1) xored[0] ^= 56;
        return xored;
    }

    private static String xorToString(char[] src) {
        for (int i = 0, s = src.length; i < s; i++) {
            int v = src[i];
            switch (i % 5) {
                case 0: v ^= 20; break;
                case 1: v ^= 108; break;
                case 2: v ^= 101; break;
                case 3: v ^= 7; break;
                default: v ^= 56; break;
            }
            src[i] = (char) v;
        }
        return new String(src).intern();
    }

    /** Chooses the entries a listing keeps. */
    public interface Filter {

        boolean accepts(FileInfo info);
    }

    /** Keeps every entry. */
    public static class NullFilter implements Filter {

        public boolean accepts(FileInfo info) {
            return true;
        }
    }
}
