package com.elrorio.inet;

public class ResetPasswordException extends Exception {

    public ResetPasswordException() {
    }

    public ResetPasswordException(String message) {
        super(message);
    }

    public ResetPasswordException(Throwable cause) {
        super(cause);
    }

    public ResetPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
