package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when the management client has set its restrictions.
 */
public class SetRestrictionEvent extends AbstractEvent {

    private final ServiceDescriptor[] descriptors;

    public SetRestrictionEvent(EventContext domain, ServiceDescriptor[] descriptors) {
        super(domain);
        this.descriptors = descriptors;
    }

    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public SetRestrictionEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(SetRestrictionEvent event);
    }
}
