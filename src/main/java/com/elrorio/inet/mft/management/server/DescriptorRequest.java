package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

/**
 * Asks the factory of a running service for the descriptor of its present settings.
 */
public class DescriptorRequest extends AbstractDomainEvent {

    private final Service service;
    private ServiceDescriptor descriptor;

    public DescriptorRequest(EventContext context, EventContext domain, Service service) {
        super(domain);
        Assert.notNull(service);
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = descriptor;
        setHandled();
    }

    /** @throws HandleException where no factory knows the service */
    public DescriptorRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceTypeListener) handler).handle(this);
    }
}
