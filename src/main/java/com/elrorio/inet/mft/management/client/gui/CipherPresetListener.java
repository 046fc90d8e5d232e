package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Applies the cipher preset chosen in the FTP configuration. */
final class CipherPresetListener implements ItemListener {

    private final FtpConfigurationPanel owner;

    CipherPresetListener(FtpConfigurationPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) FtpConfigurationPanel.applyCipherPreset(owner);
    }
}
