package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServicesQuery;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;
import com.elrorio.util.service.Service;

/**
 * Asks whether a service (of the given class, after the given descriptor) may be created in a
 * domain: the licence checks the edition allows it, the restrictions that the domain has no
 * other service of its kind, the factories that it does not repeat one.
 */
public class AccessEvent extends PermissionRequest {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private final Class serviceClass;

    public AccessEvent(EventContext context, Domain domain, ServiceDescriptor descriptor, Class serviceClass) {
        super(context);
        this.domain = domain;
        this.descriptor = descriptor;
        this.serviceClass = serviceClass;
    }

    public Domain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /** @return the class of the service to be created */
    public Class getServiceClass() {
        return serviceClass;
    }

    /** @return the service of the class the domain runs, or null */
    public AbstractService2 findService(Class type) {
        Service service = new ServicesQuery(domain).execute().get(type);
        return service instanceof AbstractService2 ? (AbstractService2) service : null;
    }

    /** @return the services of the class the domain runs */
    public Service[] getServices(Class type) {
        return new ServicesQuery(domain).execute().find(type);
    }

    /** @throws PermissionException where the service is denied */
    public AccessEvent fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccessEventHandler) handler).handle(this);
    }
}
