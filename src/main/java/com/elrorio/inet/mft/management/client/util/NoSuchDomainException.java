package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

/** A domain the server does not have. */
public class NoSuchDomainException extends ManagerException {

    public NoSuchDomainException(String message) {
        super(message);
    }
}
