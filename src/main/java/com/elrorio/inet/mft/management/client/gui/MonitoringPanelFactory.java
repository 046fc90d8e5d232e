package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the directory monitors page of a domain (DirectoryMonitorPanel2) is built by DomainPanels itself.
 */
public final class MonitoringPanelFactory {

    public MonitoringPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
