package com.elrorio.inet;

/**
 * Refuses a new password that repeats one of the account's last ones: it names how many.
 */
public class LimitException extends Exception {
    private final int limit;

    public LimitException(int limit) {
        super(String.valueOf(limit));
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
