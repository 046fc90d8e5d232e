package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when the management client has set its transports.
 */
public class SetTransportEvent extends AbstractEvent {

    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;

    public SetTransportEvent(EventContext domain, ServiceDescriptor[] descriptors, Configuration[] configurations) {
        super(domain);
        this.descriptors = descriptors;
        this.configurations = configurations;
    }

    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public SetTransportEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(SetTransportEvent event);
    }
}
