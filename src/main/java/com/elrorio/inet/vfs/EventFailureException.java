package com.elrorio.inet.vfs;

public class EventFailureException extends Exception {

    public EventFailureException() {
    }

    public EventFailureException(String message) {
        super(message);
    }

    public EventFailureException(Throwable cause) {
        super(cause);
    }

    public EventFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
