package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JRadioButton;

/** Enables the fields of the local or the remote file source, whichever radio button is chosen. */
final class TransferListener implements ActionListener {

    private final FileSourcePanel owner;

    TransferListener(FileSourcePanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        FileSourcePanel.handleSelection(owner, (JRadioButton) event.getSource());
    }
}
