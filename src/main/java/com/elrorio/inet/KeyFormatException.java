package com.elrorio.inet;

public class KeyFormatException extends Exception {

    public KeyFormatException() {
    }

    public KeyFormatException(String message) {
        super(message);
    }

    public KeyFormatException(Throwable cause) {
        super(cause);
    }

    public KeyFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
