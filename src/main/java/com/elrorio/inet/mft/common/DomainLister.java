package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the domains of the application's domain registry.
 */
public class DomainLister extends AbstractEvent {

    private final List<Domain> domains = new ArrayList<Domain>();

    public DomainLister(EventContext context) {
        super(context);
    }

    public void addDomain(Domain domain) {
        if (!domains.contains(domain)) {
            domains.add(domain);
        }
        setHandled();
    }

    public Domain[] getDomains() {
        return domains.toArray(new Domain[domains.size()]);
    }

    public DomainLister dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DomainLister lister);
    }
}
