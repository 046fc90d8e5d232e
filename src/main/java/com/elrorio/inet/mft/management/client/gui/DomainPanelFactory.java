package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the pages of a domain are built by DomainPanels, which the window makes for each domain, and no event asks a factory for them.
 */
public final class DomainPanelFactory {

    public DomainPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
