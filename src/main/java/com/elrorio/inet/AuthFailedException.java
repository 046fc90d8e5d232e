package com.elrorio.inet;

public class AuthFailedException extends Exception {

    public AuthFailedException() {
    }

    public AuthFailedException(String message) {
        super(message);
    }

    public AuthFailedException(Throwable cause) {
        super(cause);
    }

    public AuthFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
