package com.elrorio.inet;

public class KeyCodecException extends Exception {

    public KeyCodecException() {
    }

    public KeyCodecException(String message) {
        super(message);
    }

    public KeyCodecException(Throwable cause) {
        super(cause);
    }

    public KeyCodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
