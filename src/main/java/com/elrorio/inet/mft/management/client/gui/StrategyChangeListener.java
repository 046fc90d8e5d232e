package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Enables the size limit where the log rolls over by size. */
final class StrategyChangeListener implements ChangeListener {

    private final FileLogServicePanel owner;

    StrategyChangeListener(FileLogServicePanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) {
        FileLogServicePanel.getSizeSpinner(owner).setEnabled(FileLogServicePanel.getSizeButton(owner).isSelected());
    }
}
