package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Thrown where the value of an input component is not acceptable.
 * The message tells why (a text or a resource key); the component is the one to focus.
 */
public class VerificationException extends Exception {

    private final Component component;

    public VerificationException(Component component, String message) {
        super(message);
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }

    /** Shows the message in an error box with the title, then focuses the component. */
    public void showError(String title) {
        JOptionPane.showMessageDialog(component, getMessage(), title, JOptionPane.ERROR_MESSAGE);
        if (component != null) {
            component.requestFocus();
        }
    }
}
