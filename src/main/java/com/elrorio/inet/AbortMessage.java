package com.elrorio.inet;

/**
 * The SCP line that aborts a transfer with a message (tag 2, fatal).
 */
public class AbortMessage implements Resource2 {
    private final String message;

    public AbortMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
