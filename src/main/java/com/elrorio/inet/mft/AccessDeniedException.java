package com.elrorio.inet.mft;

/**
 * Thrown where an account may not sign in (it is disabled, expired or locked).
 */
public class AccessDeniedException extends Exception {

    public AccessDeniedException(String message) {
        super(message);
    }
}
