package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables the group buttons while a group is selected. */
final class GroupSelectionListener implements ListSelectionListener {

    private final GroupListPanel owner;

    GroupSelectionListener(GroupListPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = GroupListPanel.getGroupTable(owner).getSelectedRow() != -1;
        GroupListPanel.getEditButton(owner).setEnabled(selected);
        GroupListPanel.getCopyButton(owner).setEnabled(selected);
        GroupListPanel.getDeleteButton(owner).setEnabled(selected);
        GroupListPanel.getExportButton(owner).setEnabled(selected);
    }
}
