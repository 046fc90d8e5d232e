package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables the directory monitor actions while a monitor is selected. */
final class SelectionChangeListener implements ListSelectionListener {

    private final DirectoryMonitorPanel2 owner;

    SelectionChangeListener(DirectoryMonitorPanel2 owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = DirectoryMonitorPanel2.getTable(owner).getSelectedRow() != -1;
        DirectoryMonitorPanel2.getEditAction(owner).setEnabled(selected);
        DirectoryMonitorPanel2.getRemoveAction(owner).setEnabled(selected);
    }
}
