package com.elrorio.inet;

public class LimitException extends Exception {
    public LimitException() {
    }

    public LimitException(String message) {
        super(message);
    }

    public LimitException(Throwable cause) {
        super(cause);
    }

    public LimitException(String message, Throwable cause) {
        super(message, cause);
    }
    private int limit;

    public int getLimit() {
        return limit;
    }
}
