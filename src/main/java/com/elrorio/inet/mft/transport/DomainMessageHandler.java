package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;

/**
 * Bound in a web service of a domain for the sessions it starts: follows who is signed in on each session, as
 * {@link SessionTrackingListener} does for the other transports.
 */
public class DomainMessageHandler extends SessionTrackingListener {

    public DomainMessageHandler(Domain domain) {
        super(domain);
    }
}
