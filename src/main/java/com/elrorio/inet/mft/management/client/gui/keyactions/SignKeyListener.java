package com.elrorio.inet.mft.management.client.gui.keyactions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Signs the selected PGP key. */
final class SignKeyListener implements ActionListener {

    private final KeyManagerPanel owner;

    SignKeyListener(KeyManagerPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.signSelectedKey();
    }
}
