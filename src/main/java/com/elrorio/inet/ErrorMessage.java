package com.elrorio.inet;

/**
 * The SCP line that reports an error with a message (tag 1, the transfer goes on).
 */
public class ErrorMessage implements Resource2 {
    private final String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
