package com.elrorio.inet.mft.management.client.gui.keyactions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Shows the signatures of the selected PGP key. */
final class ViewSignaturesListener implements ActionListener {

    private final KeyManagerPanel owner;

    ViewSignaturesListener(KeyManagerPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.showSignatures();
    }
}
