package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Looks a domain up by name in the application's domain registry.
 */
public class DomainFinder extends AbstractEvent {

    private final String name;
    private Domain domain;

    public DomainFinder(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return the domain, or null where none has the name */
    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
        setHandled();
    }

    public DomainFinder dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (domain == null) {
            ((Handler) handler).handle(this);
        }
    }

    public interface Handler extends EventHandler {
        void handle(DomainFinder finder);
    }
}
