package com.elrorio.inet;

public class ZStreamException extends java.io.IOException {

    public ZStreamException() {
    }

    public ZStreamException(String message) {
        super(message);
    }

    public ZStreamException(Throwable cause) {
        super(cause);
    }

    public ZStreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
