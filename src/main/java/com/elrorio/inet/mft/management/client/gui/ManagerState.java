package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfigurationStore;
import com.elrorio.inet.mft.management.client.ClientConfigurationWriter;
import com.elrorio.inet.mft.management.client.ThemeLocaleSettings;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** The connection settings of the management client, as the settings dialog edits them. */
public final class ManagerState {

    private final EventContext context;
    private final boolean passwordMissing;
    private ManagerConfiguration configuration;
    private ThemeLocaleSettings displaySettings;

    private ManagerState(EventContext context, ManagerConfiguration configuration, boolean passwordMissing) {
        this.context = context;
        this.configuration = configuration;
        this.passwordMissing = passwordMissing;
    }

    /** @return the connection settings of the client: the server's address and password */
    public static ManagerState getInstance(EventContext context) throws Exception {
        ClientConfigurationStore store = new ClientConfigurationStore(context).load();
        if (store.getManagerConfiguration() == null) throw new Exception(ClientConfigurationStore.class.getName());
        return new ManagerState(context, new ManagerConfiguration(store.getManagerConfiguration()), store.getClientSettings());
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ManagerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public void setDisplaySettings(ThemeLocaleSettings displaySettings) {
        this.displaySettings = displaySettings;
    }

    /** Gives the client the settings to use and save. */
    public void commit() {
        new ClientConfigurationWriter(context, configuration, passwordMissing).write();
        if (displaySettings != null) new DisplaySettingsEvent(context, displaySettings).fire();
    }
}
