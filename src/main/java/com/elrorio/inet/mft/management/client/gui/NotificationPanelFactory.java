package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the e-mail settings page is built by the settings dialog (EmailNode), and the e-mail actions' editors are registered in EventHandlerRegistry.
 */
public final class NotificationPanelFactory {

    public NotificationPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
