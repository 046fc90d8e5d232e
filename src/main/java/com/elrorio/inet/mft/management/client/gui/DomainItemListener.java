package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Fills in the restricted directory when domain administration is switched on. */
final class DomainItemListener implements ItemListener {

    private final AccountEditorPanel owner;

    DomainItemListener(AccountEditorPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) AccountEditorPanel.fillRestrictDirFor(owner);
    }
}
