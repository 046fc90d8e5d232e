package com.elrorio.inet.mft;

/**
 * Thrown where a new password is refused by the password policy of the domain.
 */
public class PasswordValidationException extends Exception {

    public PasswordValidationException(String message) {
        super(message);
    }
}
