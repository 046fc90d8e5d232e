package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Gives the factories the configurations set for a domain: each stores the one of its kind.
 */
public class ConfigurationAccessEvent extends AbstractDomainEvent {

    private final Configuration[] configurations;
    private Throwable error;

    public ConfigurationAccessEvent(EventContext context, Domain domain, Configuration[] configurations) {
        super(domain);
        this.configurations = configurations != null ? configurations : new Configuration[0];
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    /** @return the configuration of the given class, or null */
    public Configuration getConfiguration(Class configurationClass) {
        for (Configuration configuration : configurations) {
            if (configuration != null && configurationClass.isInstance(configuration)) {
                return configuration;
            }
        }
        return null;
    }

    public void setError(Throwable error) {
        if (this.error == null) {
            this.error = error;
        }
    }

    /** @throws ServiceDirectoryError where a factory could not store its configuration */
    public ConfigurationAccessEvent dispatch() throws ServiceDirectoryError {
        iterateHandlers();
        if (error != null) {
            throw new ServiceDirectoryError(error);
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceAdminListener) handler).authorizeConfigurationAccess(this);
    }
}
