package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import java.util.Properties;

/**
 * Asks the e-mail service for its settings and texts.
 */
public class EmailSettingsRequest extends AbstractEvent {


    public EmailSettingsRequest(EventContext context) {
        super(context);
    }

    private EmailServiceConfiguration configuration;
    private Properties properties;

    public void setConfiguration(EmailServiceConfiguration configuration, Properties properties) {
        this.configuration = configuration;
        this.properties = properties;
        setHandled();
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public EmailSettingsRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataFormatException) handler).writeSettings(this);
    }
}
