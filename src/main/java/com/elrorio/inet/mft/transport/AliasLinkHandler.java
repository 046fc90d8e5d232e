package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;

/**
 * Bound in a web service of a domain for the sessions it starts: the domain's alias links. The server keeps no
 * aliases of its own (only the management client lists them), so a session needs nothing bound here.
 */
public class AliasLinkHandler implements MessageHandler {

    private final Domain domain;

    public AliasLinkHandler(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(BindEvent event) {
    }
}
