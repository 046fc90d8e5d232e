package com.elrorio.inet.mft.management.server;

/**
 * Thrown where a management request names a domain the server does not have.
 */
public class DomainNotFoundException extends Exception {

    public DomainNotFoundException(String name) {
        super(name);
    }
}
