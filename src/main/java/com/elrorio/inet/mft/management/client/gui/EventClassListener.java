package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Follows the event class chosen for a trigger. */
final class EventClassListener implements ItemListener {

    private final TriggerPanel owner;

    EventClassListener(TriggerPanel owner, Object unused) {
        this.owner = owner;
    }

    /** The choice to run on error events too applies where an event class is chosen. */
    public void itemStateChanged(ItemEvent event) {
        TriggerPanel.getAllowErrorBox(owner).setEnabled(TriggerPanel.getEventClassBox(owner).getSelectedItem() != null);
    }
}
