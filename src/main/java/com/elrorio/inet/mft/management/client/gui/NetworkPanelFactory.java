package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the server's network interfaces are shown by the about box (SummaryTablesPanel) and the IP rules by the domain's configuration page, both built directly.
 */
public final class NetworkPanelFactory {

    public NetworkPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
