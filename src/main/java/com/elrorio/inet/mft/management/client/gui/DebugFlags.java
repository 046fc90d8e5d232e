package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables the account buttons while one account is selected. */
final class DebugFlags implements ListSelectionListener {

    private final AccountListPanel owner;

    DebugFlags(AccountListPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = AccountListPanel.getTable(owner).getSelectedRowCount() == 1;
        AccountListPanel.getEditButton(owner).setEnabled(selected);
        AccountListPanel.getSpareButton(owner).setEnabled(selected);
        AccountListPanel.getRemoveButton(owner).setEnabled(selected);
        AccountListPanel.getCopyButton(owner).setEnabled(selected);
    }
}
