package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Copies the selected group. */
final class CopyGroupActionListener implements ActionListener {

    private final GroupListPanel owner;

    CopyGroupActionListener(GroupListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        GroupListPanel.copySelectedGroup(owner);
    }
}
