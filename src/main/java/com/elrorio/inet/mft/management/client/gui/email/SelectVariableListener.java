package com.elrorio.inet.mft.management.client.gui.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lets the user pick a variable. */
final class SelectVariableListener implements ActionListener {

    private final VariableTablePanel owner;

    SelectVariableListener(VariableTablePanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        VariableTablePanel.triggerSelectVariable(owner);
    }
}
