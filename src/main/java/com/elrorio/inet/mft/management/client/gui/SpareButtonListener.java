package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Copies the selected account. */
final class SpareButtonListener implements ActionListener {

    private final AccountListPanel owner;

    SpareButtonListener(AccountListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        AccountListPanel.performCopy(owner);
    }
}
