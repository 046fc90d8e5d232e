package com.elrorio.inet.mft.subsystems.authentication;

/**
 * Thrown when the login or the password of a user is wrong.
 */
public class InvalidCredentialsException extends AuthenticationException {
    public InvalidCredentialsException() {
    }
}
