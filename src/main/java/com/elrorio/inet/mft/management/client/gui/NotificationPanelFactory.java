package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** A panel factory of the management window; this build holds no panel for it to offer. */
public final class NotificationPanelFactory {

    public NotificationPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
