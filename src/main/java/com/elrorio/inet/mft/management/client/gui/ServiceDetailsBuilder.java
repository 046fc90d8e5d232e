package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks for the editor of a service. */
public final class ServiceDetailsBuilder extends AbstractEvent {

    private final String parent;
    private final ServiceDescriptor descriptor;
    private ServicePanel panel;

    public ServiceDetailsBuilder(EventContext context, String parent, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(parent);
        this.parent = parent;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /** @return the name of the domain the service is in */
    public String getParent() {
        return parent;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setPanel(ServicePanel panel) {
        Assert.notNull(panel);
        this.panel = panel;
        setHandled();
    }

    /** @return the editor of the service */
    public ServicePanel getHandlers() {
        return panel;
    }

    public ServiceDetailsBuilder fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) ((PanelRequestHandler) handler).handle(this);
    }
}
