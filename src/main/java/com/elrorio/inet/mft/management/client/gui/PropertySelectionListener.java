package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables editing and deleting while a property is selected. */
final class PropertySelectionListener implements ListSelectionListener {

    private final PropertyTablePanel owner;
    private final JTable table;

    PropertySelectionListener(PropertyTablePanel owner, JTable table) {
        this.owner = owner;
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = table.getSelectedRow() != -1;
        PropertyTablePanel.getEditAction(owner).setEnabled(selected);
        PropertyTablePanel.getDeleteAction(owner).setEnabled(selected);
    }
}
