package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.text.JTextComponent;

/** Remembers the text field of the action dialog a property name is to be put in. */
final class DialogFocusListener extends FocusAdapter {

    private final ActionContextDialog owner;

    DialogFocusListener(ActionContextDialog owner) {
        this.owner = owner;
    }

    /** Remembers the text field the focus came from: the property name goes there. */
    public void focusGained(FocusEvent event) {
        Component opposite = event.getOppositeComponent();
        if (opposite instanceof JTextComponent) {
            ActionContextDialog.getSubmitAction(owner).setTarget((JTextComponent) opposite);
        }
    }
}
