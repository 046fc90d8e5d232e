package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables the service actions while a service is selected. */
final class ServiceSelectionListener implements ListSelectionListener {

    private final DomainConfigurationPanel owner;

    ServiceSelectionListener(DomainConfigurationPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = DomainConfigurationPanel.getServiceTable(owner).getSelectedRow() != -1;
        DomainConfigurationPanel.getStopAction(owner).setEnabled(selected);
        DomainConfigurationPanel.getRestartAction(owner).setEnabled(selected);
    }
}
