package com.elrorio.inet.mft.management.server;

/**
 * Thrown where a failover peer would use the binding this server's failover runner uses.
 */
public class ConflictException extends Exception {

    public ConflictException(String message) {
        super(message);
    }
}
