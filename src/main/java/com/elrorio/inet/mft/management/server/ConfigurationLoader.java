package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the web server for its configuration (with the texts and logo of its login page).
 */
public class ConfigurationLoader extends AbstractEvent {


    public ConfigurationLoader(EventContext context) {
        super(context);
    }

    private WebConfiguration webConfiguration;
    private TaggedProperties[] loginResources;
    private byte[] logo;

    public void setConfiguration(WebConfiguration configuration, TaggedProperties[] loginResources, byte[] logo) {
        this.webConfiguration = configuration;
        this.loginResources = loginResources;
        this.logo = logo;
        setHandled();
    }

    /** @return the configuration, or null where no web server runs */
    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    public ConfigurationLoader load() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceLifecycleListener) handler).handle(this);
    }
}
