package com.elrorio.inet;

public class ElapsedEvent extends Exception {

    public ElapsedEvent() {
    }

    public ElapsedEvent(String message) {
        super(message);
    }

    public ElapsedEvent(Throwable cause) {
        super(cause);
    }

    public ElapsedEvent(String message, Throwable cause) {
        super(message, cause);
    }
}
