package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Bound for the connection events of an SSH session of a domain: its file transfers.
 */
public class TransferListener implements EventHandler {

    private final Domain domain;

    public TransferListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }
}
