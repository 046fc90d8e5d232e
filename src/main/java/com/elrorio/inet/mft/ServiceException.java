package com.elrorio.inet.mft;

/**
 * Thrown where a service panel of the management client cannot set its service up.
 */
public class ServiceException extends Exception {

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
