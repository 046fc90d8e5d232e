package com.elrorio.inet.mft;

/**
 * Thrown where the account a user signs in with is unknown or its password is wrong.
 */
public class AccountException extends Exception {

    public AccountException(String message) {
        super(message);
    }
}
