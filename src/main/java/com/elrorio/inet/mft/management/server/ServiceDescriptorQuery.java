package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the service descriptors the factories stored for a domain.
 */
public class ServiceDescriptorQuery extends AbstractDomainEvent {

    private final List<ServiceDescriptor> descriptors = new ArrayList<ServiceDescriptor>();
    private final List<Throwable> errors = new ArrayList<Throwable>();

    public ServiceDescriptorQuery(EventContext context, Domain domain) {
        super(domain);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        descriptors.add(descriptor);
        setHandled();
    }

    public ServiceDescriptor[] getDescriptors() {
        return descriptors.toArray(new ServiceDescriptor[descriptors.size()]);
    }

    /** Keeps an error a factory met while reading its store (the other descriptors still count). */
    public void setError(Throwable error) {
        errors.add(error);
    }

    public Throwable[] getErrors() {
        return errors.toArray(new Throwable[errors.size()]);
    }

    public ServiceDescriptorQuery execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceDirectoryListener) handler).handle(this);
    }
}
