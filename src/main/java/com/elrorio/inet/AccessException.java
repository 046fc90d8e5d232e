package com.elrorio.inet;

public class AccessException extends Exception {

    public AccessException() {
    }

    public AccessException(String message) {
        super(message);
    }

    public AccessException(Throwable cause) {
        super(cause);
    }

    public AccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
