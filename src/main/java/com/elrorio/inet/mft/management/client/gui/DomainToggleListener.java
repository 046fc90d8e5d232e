package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Fills in the restricted directory when domain administration is switched on. */
final class DomainToggleListener implements ItemListener {

    private final AccountEditor owner;

    DomainToggleListener(AccountEditor owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) AccountEditor.fillRestrictDirOf(owner);
    }
}
