package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the default configurations of the factories, offered to the management client for a
 * new domain.
 */
public class ConfigurationEvent extends AbstractEvent {

    private final List<Configuration> configurations = new ArrayList<Configuration>();

    public ConfigurationEvent(EventContext context) {
        super(context);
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

    public ConfigurationEvent execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceExportListener) handler).applyConfiguration(this);
    }
}
