package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;

/**
 * Bound in a web service of a domain for the sessions it starts: tells the domain how each sign-in went, as
 * {@link AuditListener} does for the other transports.
 */
public class DomainRequestHandler extends AuditListener {

    public DomainRequestHandler(Domain domain) {
        super(domain);
    }
}
