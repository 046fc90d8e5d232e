package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;

/** Shows the logo image loaded for the web configuration. */
final class LogoLoadListener implements LoadDataAction.Listener {

    private final ConfigController owner;

    LogoLoadListener(ConfigController owner) {
        this.owner = owner;
    }

    public void onLoad(byte[] data) {
        ConfigController.setLogoIconAccess(owner, data);
    }
}
