package com.elrorio.util;

/** The mode bits of a file as a UNIX system keeps them: its type and the rwx bits of owner, group and others. */
public class UnixFilePermissions {

    private final int mode;

    /**
     * @param type the file type bits (0040000 directory, 0100000 regular file)
     */
    public UnixFilePermissions(int type,
                               boolean ownerRead, boolean ownerWrite, boolean ownerExecute,
                               boolean groupRead, boolean groupWrite, boolean groupExecute,
                               boolean otherRead, boolean otherWrite, boolean otherExecute) {
        mode = type
                | (ownerRead ? 0400 : 0) | (ownerWrite ? 0200 : 0) | (ownerExecute ? 0100 : 0)
                | (groupRead ? 040 : 0) | (groupWrite ? 020 : 0) | (groupExecute ? 010 : 0)
                | (otherRead ? 04 : 0) | (otherWrite ? 02 : 0) | (otherExecute ? 01 : 0);
    }

    /** @return the type and permission bits */
    public int toInteger() {
        return mode;
    }
}
