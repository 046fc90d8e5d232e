package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the reports page of a domain is built by DomainPanels itself.
 */
public final class ReportPanelFactory {

    public ReportPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
