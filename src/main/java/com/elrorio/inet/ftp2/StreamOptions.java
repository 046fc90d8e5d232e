package com.elrorio.inet.ftp2;

/**
 * What opening a file does to it ({@link Data2#openStream}): its bits are the SFTP open flags
 * for appending, creating, truncating and exclusive creation.
 */
public final class StreamOptions {

    /** The file must exist; its contents stay. */
    public static final StreamOptions OPEN_EXISTING = new StreamOptions(0x00);
    /** The file is created where missing; its contents stay. */
    public static final StreamOptions OPEN_OR_CREATE = new StreamOptions(0x08);
    /** The file is created where missing, emptied where present. */
    public static final StreamOptions CREATE_OR_TRUNCATE = new StreamOptions(0x08 | 0x10);
    /** The file is created where missing; writes go to its end. */
    public static final StreamOptions APPEND = new StreamOptions(0x04 | 0x08);
    /** The file must not exist yet. */
    public static final StreamOptions CREATE_NEW = new StreamOptions(0x08 | 0x20);

    private final int flags;

    private StreamOptions(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
