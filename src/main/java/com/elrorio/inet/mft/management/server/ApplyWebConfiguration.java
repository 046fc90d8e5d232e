package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised when the management client has changed the web configuration.
 */
public class ApplyWebConfiguration extends AbstractEvent {

    private final WebConfiguration configuration;
    private final TaggedProperties[] resources;
    private final byte[] logoData;

    public ApplyWebConfiguration(EventContext context, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
        super(context);
        this.configuration = configuration;
        this.resources = resources;
        this.logoData = logoData;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public byte[] getLogoData() {
        return logoData;
    }

    public ApplyWebConfiguration execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConfigurationListener) handler).handle(this);
    }
}
