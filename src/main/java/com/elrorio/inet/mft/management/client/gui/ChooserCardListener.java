package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JPanel;

/** Shows the card of the resource type chosen. */
final class ChooserCardListener implements ItemListener {

    private final ResourceChooserPanel owner;
    private final JPanel cards;

    ChooserCardListener(ResourceChooserPanel owner, JPanel cards) {
        this.owner = owner;
        this.cards = cards;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            ((CardLayout) cards.getLayout()).show(cards, event.getItem().toString());
        }
    }
}
