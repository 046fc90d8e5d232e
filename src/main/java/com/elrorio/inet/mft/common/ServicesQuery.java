package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the services that run in a domain (each domain service and the service factories
 * tell theirs).
 */
public class ServicesQuery extends AbstractEvent {

    private final List<Service> services = new ArrayList<Service>();

    public ServicesQuery(EventContext domain) {
        super(domain);
    }

    public void addService(Service service) {
        if (!services.contains(service)) {
            services.add(service);
        }
        setHandled();
    }

    public Service[] getServices() {
        return services.toArray(new Service[services.size()]);
    }

    /** @return the first service that is an instance of the class, or null */
    public Service get(Class serviceClass) {
        for (Service service : services) {
            if (serviceClass.isInstance(service)) {
                return service;
            }
        }
        return null;
    }

    /** @return the services that are instances of any of the classes */
    public Service[] find(Class... serviceClasses) {
        List<Service> found = new ArrayList<Service>();
        for (Service service : services) {
            for (Class serviceClass : serviceClasses) {
                if (serviceClass.isInstance(service)) {
                    found.add(service);
                    break;
                }
            }
        }
        return found.toArray(new Service[found.size()]);
    }

    public ServicesQuery execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServicesQuery query);
    }
}
