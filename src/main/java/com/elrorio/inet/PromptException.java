package com.elrorio.inet;

public class PromptException extends ConnectFailedException {

    public PromptException() {
    }

    public PromptException(String message) {
        super(message);
    }

    public PromptException(Throwable cause) {
        super(cause);
    }

    public PromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
