package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

/** A group a domain does not have. */
public class NoSuchGroupException extends ManagerException {

    public NoSuchGroupException(String message) {
        super(message);
    }
}
