package com.elrorio.inet;

public class DataFormatException extends java.io.IOException {

    public DataFormatException() {
    }

    public DataFormatException(String message) {
        super(message);
    }

    public DataFormatException(Throwable cause) {
        super(cause);
    }

    public DataFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
