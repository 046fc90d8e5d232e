package com.elrorio.inet.vfs;

/**
 * A file of a virtual file system can't be reached or used.
 */
public class VfsException extends Exception {

    public VfsException(String message) {
        super(message);
    }

    public VfsException(Throwable cause) {
        super(cause);
    }

    public VfsException(String message, Throwable cause) {
        super(message, cause);
    }
}
