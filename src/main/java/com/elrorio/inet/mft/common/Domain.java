package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

/**
 * A domain: the event context of one virtual server with its own services (transports,
 * sign-in, data store, log...), enclosed by the application's context. Starting, stopping and
 * destroying it raise {@link DomainStartedEvent}, {@link DomainStoppedEvent} and
 * {@link DomainDestroyedEvent} in it.
 */
public class Domain extends CommonEventContext implements Destroyable {

    private volatile String description;
    private volatile boolean active;
    private volatile boolean destroyed;

    public Domain(EventContext context, String name, String description) {
        super(name, context);
        Assert.notNull(name);
        setDescription(description);
    }

    public Domain(String name, String description) {
        this(null, name, description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    public boolean isActive() {
        return active;
    }

    public synchronized void start() {
        if (active || destroyed) {
            return;
        }
        active = true;
        new DomainStartedEvent(this).fire();
    }

    public synchronized void stop() {
        if (!active) {
            return;
        }
        active = false;
        new DomainStoppedEvent(this).fire();
    }

    public synchronized void destroy() {
        if (destroyed) {
            return;
        }
        stop();
        destroyed = true;
        new DomainDestroyedEvent(this).fire();
    }

    @Override
    public String toString() {
        return getName();
    }
}
