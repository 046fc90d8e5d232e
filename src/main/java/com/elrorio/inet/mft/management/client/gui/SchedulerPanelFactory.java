package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the remote resources page of a domain (ScheduleListPanel) is built by DomainPanels itself.
 */
public final class SchedulerPanelFactory {

    public SchedulerPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
