package com.elrorio.inet;

public class LoginRejectedException extends Exception {

    public LoginRejectedException() {
    }

    public LoginRejectedException(String message) {
        super(message);
    }

    public LoginRejectedException(Throwable cause) {
        super(cause);
    }

    public LoginRejectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
