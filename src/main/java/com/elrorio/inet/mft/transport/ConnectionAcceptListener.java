package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Bound for the connection events of an SSH server of a domain: accepts the connections made to the domain.
 */
public class ConnectionAcceptListener implements EventHandler {

    private final Domain domain;

    public ConnectionAcceptListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }
}
