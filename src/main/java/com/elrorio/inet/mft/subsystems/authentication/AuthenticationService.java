package com.elrorio.inet.mft.subsystems.authentication;

/**
 * A sign-in service: checks the credentials of a user.
 */
public interface AuthenticationService {
    void authenticate(Credentials credentials) throws AuthenticationException;
}
