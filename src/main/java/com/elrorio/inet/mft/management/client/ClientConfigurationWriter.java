package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Gives the manager client a new configuration to use and save.
 */
public final class ClientConfigurationWriter extends AbstractEvent {

    private final ManagerConfiguration configuration;
    private final boolean passwordMissing;

    public ClientConfigurationWriter(EventContext context, ManagerConfiguration configuration, boolean passwordMissing) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.passwordMissing = passwordMissing;
    }

    public ClientConfigurationWriter write() {
        iterateHandlers();
        return this;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isPasswordMissing() {
        return passwordMissing;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TimeAccessListener) handler).applyConfiguration(this);
    }
}
