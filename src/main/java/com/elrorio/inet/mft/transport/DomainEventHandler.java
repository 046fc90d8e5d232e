package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;

/**
 * Bound in a web service of a domain for the sessions it starts: counts each session among the domain's
 * connections, as {@link ConnectionCountListener} does for the other transports.
 */
public class DomainEventHandler extends ConnectionCountListener {

    public DomainEventHandler(Domain domain) {
        super(domain);
    }
}
