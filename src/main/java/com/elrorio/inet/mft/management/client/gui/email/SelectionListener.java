package com.elrorio.inet.mft.management.client.gui.email;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables moving the selected string up or down. */
final class SelectionListener implements ListSelectionListener {

    private final StringTablePanel owner;

    SelectionListener(StringTablePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        JTable table = StringTablePanel.getTable(owner);
        int row = table.getSelectedRow();
        StringTablePanel.getMoveUpAction(owner).setEnabled(row > 0);
        StringTablePanel.getMoveDownAction(owner).setEnabled(row != -1 && row < table.getRowCount() - 1);
    }
}
