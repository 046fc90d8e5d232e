package com.elrorio.inet.mft.management.client.gui.email;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Keeps the link expiry spinners consistent. */
final class LinkSpinnerChangeListener implements ChangeListener {

    private final EmailServicePanel owner;

    LinkSpinnerChangeListener(EmailServicePanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) {
        EmailServicePanel.refreshLinkSpinners(owner);
    }
}
