package com.elrorio.inet.mft.management.server;

/**
 * Thrown where a domain's service directory (its stored descriptors and configurations) cannot
 * be written or read.
 */
public class ServiceDirectoryError extends Exception {

    public ServiceDirectoryError(String message) {
        super(message);
    }

    public ServiceDirectoryError(Throwable cause) {
        super(cause);
    }
}
