package com.elrorio.inet.mft.management.client.gui.email;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Hands the focus events of the variable button to the variable table. */
final class FocusForwarder extends FocusAdapter {

    private final VariableTablePanel owner;

    FocusForwarder(VariableTablePanel owner) {
        this.owner = owner;
    }

    public void focusGained(FocusEvent event) {
        VariableTablePanel.forwardFocus(owner, event);
    }
}
