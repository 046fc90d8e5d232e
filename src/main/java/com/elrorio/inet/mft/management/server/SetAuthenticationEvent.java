package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when the management client has set its sign-in service.
 */
public class SetAuthenticationEvent extends AbstractEvent {

    private final ServiceDescriptor descriptor;

    public SetAuthenticationEvent(EventContext domain, ServiceDescriptor descriptor) {
        super(domain);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public SetAuthenticationEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(SetAuthenticationEvent event);
    }
}
