package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Bound for the connection events of an SSH server of a domain: tracks the domain's sessions.
 */
public class SessionTrackingListener implements EventHandler {

    private final Domain domain;

    public SessionTrackingListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }
}
