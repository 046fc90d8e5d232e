package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The domains of the application, by name: a domain joins when it is attached and leaves when
 * it is destroyed or deleted (the services hear of it by a {@link DetachEvent}).
 */
public class DomainRegistry implements HttpsRestartListener, DomainEventListener, DomainFinder.Handler,
        DomainLister.Handler, DomainDeleteRequest.Handler {

    private final EventContext context;
    private final Map<String, Domain> domains = new LinkedHashMap<String, Domain>();

    public DomainRegistry(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(AttachEvent.class, this);
        context.bind(DomainDestroyedEvent.class, this);
        context.bind(DomainDeleteRequest.class, this);
        context.bind(DomainFinder.class, this);
        context.bind(DomainLister.class, this);
    }

    public synchronized void handle(AttachEvent event) {
        Domain domain = event.getDomain();
        domains.put(domain.getName(), domain);
    }

    public void handle(DomainDestroyedEvent event) {
        remove(event.getDomain());
    }

    public void handle(DomainDeleteRequest request) {
        remove(request.getDomain());
    }

    public synchronized void handle(DomainFinder finder) {
        Domain domain = domains.get(finder.getName());
        if (domain != null) {
            finder.setDomain(domain);
        }
    }

    public synchronized void handle(DomainLister lister) {
        for (Domain domain : domains.values()) {
            lister.addDomain(domain);
        }
    }

    private void remove(Domain domain) {
        boolean removed;
        synchronized (this) {
            removed = domains.get(domain.getName()) == domain && domains.remove(domain.getName()) != null;
        }
        if (removed) {
            new DetachEvent(context, domain).fire();
        }
    }
}
