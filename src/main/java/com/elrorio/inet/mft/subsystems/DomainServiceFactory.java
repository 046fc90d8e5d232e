/*
 * Base for factories that create, persist and run the services of one type inside each domain, in
 * response to events on an EventContext. After attach binds the top-level events, each AttachEvent
 * binds per-domain events on that domain and restores its configuration and services. Each
 * DomainDestroyedEvent stops the domain's services, removes its configuration and services, and
 * unbinds the domain. Requests to create, delete, start or stop a service are acted on only when
 * this factory supports the descriptor or holds a service for it; otherwise the request is left
 * untouched for other handlers.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ServiceConfigurationListener;
import com.elrorio.inet.mft.ServiceLifecycleListener;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.inet.mft.common.ConnectionEventListener;
import com.elrorio.inet.mft.common.SessionEventListener;
import com.elrorio.inet.mft.common.ServicesQuery;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStateListener;
import com.elrorio.inet.mft.ServiceRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ServiceLookup;
import com.elrorio.inet.mft.management.server.ServiceDirectoryListener;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.ServiceDeleteRequest;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.mft.management.server.ServiceTypeListener;
import com.elrorio.inet.mft.management.server.ServiceCreationHandler;
import com.elrorio.inet.mft.management.server.ServiceStopListener;
import com.elrorio.inet.mft.management.server.ConfigurationQueryEvent;
import com.elrorio.inet.mft.management.server.HttpsRestartListener;
import com.elrorio.inet.mft.management.server.ServiceDescriptorQuery;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DomainServiceFactory implements ServiceFactory, HttpsRestartListener, DomainEventListener,
        ServiceDirectoryListener, ServiceLookup, ServiceTypeListener, ServiceStopListener, ServiceCreationHandler,
        ConnectionEventListener, SessionEventListener, DomainStateListener, ServiceConfigurationListener,
        ServiceLifecycleListener {

    /**
     * Names of the files kept in each domain's service directory: one for the configuration and
     * one for the service descriptors.
     */
    protected static final String CONFIGURATION_FILE = decodeString(toXorChars(""));
    protected static final String DESCRIPTOR_FILE = decodeString(toXorChars(""));

    protected final EventContext context;
    protected final String type;
    protected final Services services;
    protected final Configurations configurations;

    protected final Logger logger;

    public DomainServiceFactory(EventContext context, String type, String serviceHome, String serviceDir,
                                DataFileFactory dataFileFactory) {
        Assert.notNull(context);
        this.context = context;
        Assert.isValidString(type);
        this.type = type;

        // type is assigned before this call because the default createServices reads it; since
        // this runs inside the superclass constructor, an override must not rely on subclass
        // fields, which are not yet initialized.
        services = createServices(serviceHome, serviceDir, dataFileFactory);
        configurations = new Configurations(type,
                new ServiceFileFactory(serviceHome, serviceDir, CONFIGURATION_FILE, dataFileFactory));

        logger = Logger.getLogger(strings[1]);
    }

    public synchronized void handle(AttachEvent e) {
        // Domain events are bound before restoring, so they stay bound even when the restore below
        // fails and is only logged.
        attachDomain(e.getDomain());
        Domain d = e.getDomain();
        try {
            // getDefaultConfiguration is passed to the restore, and the result is handed to every
            // service recreated from the stored descriptors.
            Configuration c = configurations.restore(d, getDefaultConfiguration());
            services.restore(d, this, c);
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[3] + type + strings[2 ], ex);
        }
    }

    public synchronized void handle(DomainDestroyedEvent e) {
        Domain d = e.getDomain();
        // Services are stopped while still registered; their configuration and descriptors are
        // then dropped, which for Services deletes the descriptor file, and the domain's bindings
        // are removed last.
        services.stop(d);
        configurations.remove(d);
        services.remove(d);
        detachDomain(d);
    }

    public synchronized void handle(ServiceDescriptorQuery e) {
        // Calls setDescriptor once for each descriptor stored for the domain, in insertion order;
        // a domain with none leaves the event untouched.
        for (ServiceDescriptor descriptor : services.getDescriptors(e.getContext())) {
            e.setDescriptor(descriptor);
        }
    }

    public synchronized void handle(ConfigurationQueryEvent e) {
        Configuration configuration = configurations.get(e.getContext(), getDefaultConfiguration());
        if (configuration != null) {
            e.setConfiguration(configuration);
        }
    }

    public synchronized void handle(DescriptorRequest e) {
        // Looks up the descriptor by service identity, so only the exact Service object held by
        // this factory matches.
        ServiceDescriptor found = services.find(e.getContext(), e.getService());
        if (found != null) {
            e.setDescriptor(found);
        }
    }

    public synchronized void handle(ServiceDeleteRequest e) {
        ServiceDescriptor descriptor = e.getDescriptor();
        // Descriptors this factory doesn't support are ignored, without setting handled or an
        // error.
        if (!supported(descriptor)) return;

        Domain domain = e.getContext();
        try {
            // Stopping before removal keeps a deleted service from being left running; removal
            // also rewrites the stored descriptors.
            services.stop(domain, descriptor);
            services.remove(domain, descriptor);
            e.setHandled();
        } catch (Exception ex) {
            e.setError(ex);
        }
    }

    public synchronized void handle(CreateServiceRequest e) {
        ServiceDescriptor descriptor = e.getDescriptor();
        if (!supported(descriptor)) return;

        Domain domain = e.getContext();
        try {
            Configuration configuration = configurations.get(domain, getDefaultConfiguration());

            // A repeated request for a descriptor already held returns the existing service
            // instead of creating a second one.
            Service service = services.find(domain, descriptor);
            if (service == null) {
                service = create(domain, descriptor, configuration);
                // add writes the descriptor file before registering the service, so if storing
                // fails the new service is not kept and the error is reported through the event.
                services.add(descriptor, service, domain);
            }
            e.setService(service);
        } catch (Exception ex) {
            e.setError(new ErrorResponse(ex));
        }
    }

    /**
     * Decides which descriptors this factory owns; every create and delete request passes through
     * this check first.
     */
    protected abstract boolean supported(ServiceDescriptor descriptor);

    protected void attach() {
        // Top-level bindings; detach unbinds the same seven event types.
        context.bind(AttachEvent.class, this);
        context.bind(DomainDestroyedEvent.class, this);
        context.bind(ServiceDescriptorQuery.class, this);
        context.bind(ConfigurationQueryEvent.class, this);
        context.bind(DescriptorRequest.class, this);
        context.bind(ServiceDeleteRequest.class, this);
        context.bind(CreateServiceRequest.class, this);
    }

    protected void detach() {
        context.unbind(AttachEvent.class, this);
        context.unbind(DomainDestroyedEvent.class, this);
        context.unbind(ServiceDescriptorQuery.class, this);
        context.unbind(ConfigurationQueryEvent.class, this);
        context.unbind(DescriptorRequest.class, this);
        context.unbind(ServiceDeleteRequest.class, this);
        context.unbind(CreateServiceRequest.class, this);
    }

    protected void attachDomain(EventContext logabbleEvent) {
        // Per-domain bindings made on each attached domain, so start, stop and service requests
        // reach this factory from that domain once it has been attached.
        logabbleEvent.bind(DomainStartedEvent.class, this);
        logabbleEvent.bind(DomainStoppedEvent.class, this);
        logabbleEvent.bind(ServicesQuery.class, this);
        logabbleEvent.bind(ServiceRequest.class, this);
        logabbleEvent.bind(ServiceDescriptorRequest.class, this);
    }

    protected void detachDomain(EventContext logabbleEvent) {
        logabbleEvent.unbind(DomainStartedEvent.class, this);
        logabbleEvent.unbind(DomainStoppedEvent.class, this);
        logabbleEvent.unbind(ServiceRequest.class, this);
        logabbleEvent.unbind(ServiceDescriptorRequest.class, this);
    }

    protected Services createServices(String serviceHome, String serviceDir, DataFileFactory dataFileFactory) {
        // The true flag makes Services store a single descriptor per domain, so the file holds
        // only the most recently added one.
        return new Services(type, new ServiceFileFactory(serviceHome, serviceDir, DESCRIPTOR_FILE, dataFileFactory),
                true);
    }

    protected Configuration getDefaultConfiguration() {
        // Subclasses override this to supply a configuration; the null default is passed on to
        // configuration lookups and to service creation.
        return null;
    }

    public synchronized void handle(DomainStartedEvent e) {
        // If any service fails to start, all services of the domain are stopped again, which
        // undoes the ones that did start.
        try {
            services.start(e.getContext());
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[0]);
            services.stop(e.getContext());
        }
    }

    public synchronized void handle(DomainStoppedEvent e) {
        services.stop(e.getContext());
    }

    /**
     * Not synchronized; consistency relies on the locking inside Services' own methods.
     */
    public void handle(ServicesQuery e) {
        for (Service service : services.getServices(e.getContext())) {
            e.addService(service);
        }
    }

    public void handle(ServiceRequest e) {
        // Returns without setting handled or an error when this factory holds no service for the
        // descriptor, leaving the request to other handlers.
        if (services.find(e.getContext(), e.getDescriptor()) == null) return;

        try {
            services.start(e.getContext(), e.getDescriptor());
            e.setHandled();
        } catch (Exception ex) {
            e.setError(ex);
        }
    }

    public void handle(ServiceDescriptorRequest e) {
        // Stops only services this factory holds; descriptors it doesn't hold are ignored.
        if (services.find(e.getContext(), e.getDescriptor()) == null) return;

        services.stop(e.getContext(), e.getDescriptor());
    }

    private static char[] toXorChars(String a) { char[] b = a.toCharArray(); if (b.length == 1)    b[0] = (char)(b[0] ^ 0x31); return b; }




    private static String decodeString(char[] a) { for (int i = 0, n = a.length; i < n; i++)     { switch (i % 5)     {         case 0: a[i] ^= 0x43;             break;         case 1: a[i] ^= 0x31;             break;         case 2: a[i] ^= 0x70;             break;         case 3: a[i] ^= 0x65;             break;         default:             a[i] ^= 0x31;    }     }     return new String(a).intern(); }


    private final static String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
}
