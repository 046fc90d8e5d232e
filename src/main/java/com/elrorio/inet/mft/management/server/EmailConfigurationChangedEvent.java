package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import java.util.Properties;

/**
 * Raised when the management client has changed the e-mail settings.
 */
public class EmailConfigurationChangedEvent extends AbstractEvent {

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    public EmailConfigurationChangedEvent(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
        super(context);
        this.configuration = configuration;
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public EmailConfigurationChangedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EmailConfigurationChangedEvent event);
    }
}
