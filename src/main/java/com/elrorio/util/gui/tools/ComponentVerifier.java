package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * Checks the values of input components.
 */
public final class ComponentVerifier {

    private ComponentVerifier() {
    }

    /**
     * @throws VerificationException where the field holds nothing but white space
     */
    public static void notEmpty(JTextComponent field, String message) throws VerificationException {
        if (field.getText().trim().length() == 0) {
            throw new VerificationException(field, message);
        }
    }

    /**
     * @throws VerificationException where the condition does not hold
     */
    public static void isTrue(boolean condition, Component component, String message) throws VerificationException {
        if (!condition) {
            throw new VerificationException(component, message);
        }
    }
}
