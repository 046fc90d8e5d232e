package com.elrorio.util.event;

/** Thrown when an event that needs an answer was handled by nobody. */
public class HandleException extends RuntimeException {

    public HandleException(AbstractEvent event) {
        super(String.valueOf(event));
    }
}
