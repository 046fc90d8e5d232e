package com.elrorio.inet.mft;

/**
 * Thrown where a new password repeats one of the account's last passwords.
 */
public class PasswordLimitException extends PasswordValidationException {

    private final int limit;

    /** @param limit how many of the last passwords may not be used again */
    public PasswordLimitException(int limit) {
        super(String.valueOf(limit));
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
