package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Reads the manager client's configuration: the server's address and password, and whether the
 * password is left out of the saved file.
 */
public final class ClientConfigurationStore extends AbstractEvent {

    private ManagerConfiguration configuration;
    private boolean passwordMissing;

    public ClientConfigurationStore(EventContext context) {
        super(context);
    }

    public ClientConfigurationStore load() {
        iterateHandlers();
        return this;
    }

    public void setConfiguration(ManagerConfiguration configuration, boolean passwordMissing) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.passwordMissing = passwordMissing;
        setHandled();
    }

    public ManagerConfiguration getManagerConfiguration() {
        return configuration;
    }

    public boolean getClientSettings() {
        return passwordMissing;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TriggerListener) handler).provideConfiguration(this);
    }
}
