package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Shows the texts of the language chosen in the web configuration. */
final class TransferQueue implements ItemListener {

    private final ConfigController owner;

    TransferQueue(ConfigController owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) ConfigController.showSelectedLanguageAccess(owner);
    }
}
