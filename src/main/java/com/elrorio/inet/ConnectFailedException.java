package com.elrorio.inet;

public class ConnectFailedException extends java.io.IOException {

    public ConnectFailedException() {
    }

    public ConnectFailedException(String message) {
        super(message);
    }

    public ConnectFailedException(Throwable cause) {
        super(cause);
    }

    public ConnectFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
