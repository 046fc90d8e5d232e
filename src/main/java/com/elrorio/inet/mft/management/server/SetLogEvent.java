package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when the management client has set its log.
 */
public class SetLogEvent extends AbstractEvent {

    private final ServiceDescriptor descriptor;
    private final Configuration configuration;

    public SetLogEvent(EventContext domain, ServiceDescriptor descriptor, Configuration configuration) {
        super(domain);
        this.descriptor = descriptor;
        this.configuration = configuration;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public SetLogEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(SetLogEvent event);
    }
}
