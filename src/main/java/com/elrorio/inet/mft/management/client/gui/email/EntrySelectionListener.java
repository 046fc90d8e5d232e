package com.elrorio.inet.mft.management.client.gui.email;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Shows the properties of the entry chosen. */
final class EntrySelectionListener implements ItemListener {

    private final CertificateImportPanel owner;

    EntrySelectionListener(CertificateImportPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) CertificateImportPanel.updateSelectionOf(owner);
    }
}
