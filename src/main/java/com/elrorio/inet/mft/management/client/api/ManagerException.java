package com.elrorio.inet.mft.management.client.api;

/** A management task that failed: the connection, the sign-in, or the server refused it. */
public class ManagerException extends Exception {

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(Throwable cause) {
        super(cause);
    }
}
