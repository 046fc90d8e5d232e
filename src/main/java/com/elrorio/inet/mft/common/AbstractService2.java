package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Logger;

/**
 * Base of the services that live in a domain's event context: they bind their handlers in
 * {@link #bindEvents()} (when started or from their constructor) and unbind them in
 * {@link #unbindEvents()}.
 */
public abstract class AbstractService2 extends AbstractService<EventContext> implements Destroyable,
        ServicesQuery.Handler {

    /** The domain (or other context) the service belongs to. */
    protected final EventContext domain;
    /** The same context, under the names some services use. */
    protected final EventContext eventContext;
    protected final EventContext eventBus;
    protected Logger logger;

    protected AbstractService2(EventContext domain) {
        Assert.notNull(domain);
        this.domain = domain;
        this.eventContext = domain;
        this.eventBus = domain;
        this.context = domain;
        this.logger = Logger.getLogger(getClass().getName());
        domain.bind(ServicesQuery.class, this);
    }

    /** Tells the domain's services query that this service runs in the domain. */
    public void handle(ServicesQuery query) {
        query.addService(this);
    }

    protected synchronized void bindEvents() {
    }

    protected synchronized void unbindEvents() {
    }

    @Override
    protected void actualStart() throws Exception {
        bindEvents();
    }

    @Override
    protected void actualStop() {
        unbindEvents();
    }

    @Override
    protected void actualDispose() {
        domain.unbind(ServicesQuery.class, this);
        unbindEvents();
    }

    public void destroy() {
        domain.unbind(ServicesQuery.class, this);
        unbindEvents();
        dispose();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + domain.getName() + ", " + super.toString() + '}';
    }
}
