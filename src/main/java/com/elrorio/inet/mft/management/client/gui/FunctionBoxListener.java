package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Hands the function chosen to the expression toolbar. */
final class FunctionBoxListener implements ItemListener {

    private final FunctionSelectorPanel owner;

    FunctionBoxListener(FunctionSelectorPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            owner.functionSource.setFunction(owner.getSelectedFunction());
        }
    }
}
