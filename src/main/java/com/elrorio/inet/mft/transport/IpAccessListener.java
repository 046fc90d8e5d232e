package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Bound for the connection events of an SSH server of a domain: the domain's IP access rules.
 */
public class IpAccessListener implements EventHandler {

    private final Domain domain;

    public IpAccessListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }
}
