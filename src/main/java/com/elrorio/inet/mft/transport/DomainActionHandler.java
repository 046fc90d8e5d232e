package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;

/**
 * Bound in a web service of a domain for the sessions it starts: tells the domain of each session's file transfers and
 * file system changes, as {@link TransferListener} does for the other transports.
 */
public class DomainActionHandler extends TransferListener {

    public DomainActionHandler(Domain domain) {
        super(domain);
    }
}
