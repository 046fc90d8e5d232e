package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A double click in the list of the selection dialog accepts it. */
final class KeyStorePanel extends MouseAdapter {

    private final ListSelectionDialog owner;

    KeyStorePanel(ListSelectionDialog owner) {
        this.owner = owner;
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) ListSelectionDialog.invokeOk(owner);
    }
}
