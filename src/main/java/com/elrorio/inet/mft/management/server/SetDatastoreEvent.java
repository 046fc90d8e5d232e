package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when the management client has set its data store.
 */
public class SetDatastoreEvent extends AbstractEvent {

    private final ServiceDescriptor descriptor;

    public SetDatastoreEvent(EventContext domain, ServiceDescriptor descriptor) {
        super(domain);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public SetDatastoreEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(SetDatastoreEvent event);
    }
}
