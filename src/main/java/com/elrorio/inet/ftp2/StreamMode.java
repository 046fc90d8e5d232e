package com.elrorio.inet.ftp2;

/**
 * The access a stream opens a file for ({@link Data2#openStream}): its bits are the SFTP open
 * flags for reading and writing.
 */
public final class StreamMode {

    public static final StreamMode READ = new StreamMode(0x01);
    public static final StreamMode WRITE = new StreamMode(0x02);
    public static final StreamMode READ_WRITE = new StreamMode(0x03);

    private final int flags;

    private StreamMode(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public boolean canRead() {
        return (flags & READ.flags) != 0;
    }

    public boolean canWrite() {
        return (flags & WRITE.flags) != 0;
    }
}
