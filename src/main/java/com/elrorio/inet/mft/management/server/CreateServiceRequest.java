package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainContext;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.service.Service;

/**
 * Asks the service factories to create the service of a descriptor in a domain: the factory
 * of the descriptor's kind answers with the service, or with the error it met (an
 * {@link ErrorResponse}, a {@link PermissionDeniedResponse}).
 */
public class CreateServiceRequest extends AbstractEvent {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private final Configuration[] configurations;
    private final boolean permissionCheckRequired;
    private Service service;
    private Throwable error;

    public CreateServiceRequest(EventContext context, Domain domain, ServiceDescriptor descriptor,
                                Configuration[] configurations, boolean permissionCheckRequired) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.configurations = configurations != null ? configurations : new Configuration[0];
        this.permissionCheckRequired = permissionCheckRequired;
    }

    /** @return the domain the service is for */
    public Domain getDomain() {
        return domain;
    }

    /** @return the domain the service is for (the context the service works in) */
    @Override
    public Domain getContext() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    /** @return the configuration of the given class the request carries, or null */
    public Configuration getConfiguration(Class configurationClass) {
        for (Configuration configuration : configurations) {
            if (configuration != null && configurationClass.isInstance(configuration)) {
                return configuration;
            }
        }
        return null;
    }

    public boolean isPermissionCheckRequired() {
        return permissionCheckRequired;
    }

    public DomainContext getDomainContext() {
        return new DomainContext(getDomain());
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        Assert.notNull(service);
        this.service = service;
        setHandled();
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        if (this.error == null) {
            this.error = error;
        }
        setHandled();
    }

    /**
     * @throws ErrorResponse where no factory created the service, or with the factory's error
     * (a {@link PermissionDeniedResponse} where the service is forbidden)
     */
    public CreateServiceRequest fire() throws ErrorResponse {
        iterateHandlers();
        if (error instanceof ErrorResponse) {
            throw (ErrorResponse) error;
        }
        if (error != null) {
            throw new ErrorResponse(error);
        }
        if (service == null) {
            throw new ErrorResponse(String.valueOf(descriptor));
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceCreationHandler) handler).handle(this);
    }
}
