package com.elrorio.inet.mft.management.client.gui.email;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Applies the cipher selection of the web configuration. */
final class CipherSelectionListener implements ItemListener {

    private final WebConfigPanel owner;

    CipherSelectionListener(WebConfigPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) WebConfigPanel.refreshCiphers(owner);
    }
}
