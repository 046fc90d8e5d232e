package com.elrorio.inet.mft;

/**
 * Thrown where an account may not sign in now (a time or address rule forbids it).
 */
public class LoginRestrictedException extends Exception {

    public LoginRestrictedException(String message) {
        super(message);
    }
}
