package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

/** Tells the client's pages the services the server's licence offers (as the client caches them). */
public final class LicensePanelFactory implements ClientServices.Handler {

    private final EventContext context;

    public LicensePanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ClientServices.class, this);
    }

    public void handle(ClientServices request) {
        try {
            request.setClasses(ClientConfigurationCache.getInstance(context).getServiceClasses());
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
