package com.elrorio.inet.mft.authentication;

/**
 * Turns a user's password into the form a database or directory stores it in, for the sign-in
 * services to compare; a customer's class named in the service's settings implements it.
 */
public interface Hasher {
    String createHash(String username, String password);
}
