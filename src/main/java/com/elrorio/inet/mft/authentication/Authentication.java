package com.elrorio.inet.mft.authentication;

/**
 * A customer's sign-in check, named in the settings of the custom sign-in service.
 */
public interface Authentication {

    /** @return whether the credentials are valid */
    boolean perform(String login, String password);
}
