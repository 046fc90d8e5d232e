package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;

/**
 * Bound for the {@link BindEvent} of each session of a domain's transport: the domain takes
 * sessions only while it runs. A session that comes while the domain is stopped (or destroyed)
 * is refused; the acceptor then closes its connection.
 */
public class ConnectionAcceptListener implements MessageHandler {

    private final Domain domain;

    public ConnectionAcceptListener(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
        if (!domain.isActive()) {
            throw new IllegalStateException(domain.getName());
        }
    }
}
