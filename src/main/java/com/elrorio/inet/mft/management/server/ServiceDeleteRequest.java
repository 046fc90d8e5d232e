package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the factory of a descriptor's kind to stop and forget the service of a domain (and its
 * stored descriptor).
 */
public class ServiceDeleteRequest extends AbstractDomainEvent {

    private final ServiceDescriptor descriptor;
    private Throwable error;

    public ServiceDeleteRequest(EventContext context, Domain domain, ServiceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void setError(Throwable error) {
        if (this.error == null) {
            this.error = error;
        }
    }

    /** @throws HandleException with the error a factory met as its cause */
    public ServiceDeleteRequest execute() throws HandleException {
        iterateHandlers();
        if (error != null) {
            HandleException failure = new HandleException(this);
            failure.initCause(error);
            throw failure;
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceStopListener) handler).handle(this);
    }
}
