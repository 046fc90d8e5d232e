package com.elrorio.inet.vfs;

public class VirtualFileException extends Exception {

    public VirtualFileException() {
    }

    public VirtualFileException(String message) {
        super(message);
    }

    public VirtualFileException(Throwable cause) {
        super(cause);
    }

    public VirtualFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
