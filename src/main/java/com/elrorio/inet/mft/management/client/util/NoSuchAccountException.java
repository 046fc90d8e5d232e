package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

/** An account a domain does not have. */
public class NoSuchAccountException extends ManagerException {

    public NoSuchAccountException(String message) {
        super(message);
    }
}
