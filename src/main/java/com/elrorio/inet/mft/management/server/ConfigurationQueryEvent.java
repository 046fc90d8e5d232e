package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the configurations the factories hold for a domain.
 */
public class ConfigurationQueryEvent extends AbstractDomainEvent {

    private final List<Configuration> configurations = new ArrayList<Configuration>();

    public ConfigurationQueryEvent(EventContext context, Domain domain) {
        super(domain);
    }

    public void setConfiguration(Configuration configuration) {
        if (configuration != null) {
            configurations.add(configuration);
        }
        setHandled();
    }

    public Configuration[] getConfigurations() {
        return configurations.toArray(new Configuration[configurations.size()]);
    }

    public ConfigurationQueryEvent execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceLookup) handler).handle(this);
    }
}
