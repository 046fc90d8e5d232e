package com.elrorio.inet.vfs;

public class ActionDeniedException extends Exception {

    public ActionDeniedException() {
    }

    public ActionDeniedException(String message) {
        super(message);
    }

    public ActionDeniedException(Throwable cause) {
        super(cause);
    }

    public ActionDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
