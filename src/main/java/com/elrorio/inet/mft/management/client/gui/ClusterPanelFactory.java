package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the server's ClusterServiceFactory keeps the domains' download quotas, which the limits page (DomainLimitsPanel) that DomainPanels builds edits; no descriptor, editor or message names a cluster.
 */
public final class ClusterPanelFactory {

    public ClusterPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
