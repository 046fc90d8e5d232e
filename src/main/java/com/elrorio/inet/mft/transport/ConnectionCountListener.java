package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Bound for the connection events of an SSH server of a domain: counts the domain's connections.
 */
public class ConnectionCountListener implements EventHandler {

    private final Domain domain;

    public ConnectionCountListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }
}
