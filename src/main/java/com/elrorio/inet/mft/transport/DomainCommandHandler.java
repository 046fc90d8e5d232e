package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;

/**
 * Bound in a web service of a domain for the sessions it starts: the domain's commands. A session's
 * events and requests reach the domain through the session's enclosing contexts, so a session
 * needs nothing more bound here.
 */
public class DomainCommandHandler implements MessageHandler {

    private final Domain domain;

    public DomainCommandHandler(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
    }
}
