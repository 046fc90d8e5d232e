package com.elrorio.inet;

public class LoginDeniedException extends Exception {

    public LoginDeniedException() {
    }

    public LoginDeniedException(String message) {
        super(message);
    }

    public LoginDeniedException(Throwable cause) {
        super(cause);
    }

    public LoginDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
