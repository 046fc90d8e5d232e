package com.elrorio.util.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ComponentVerifierTest {

    @Test
    void blankFieldsAndFalseConditionsNameTheComponentToFocus() throws Exception {
        JTextField name = new JTextField("  \t ");
        VerificationException blank = assertThrows(VerificationException.class,
                () -> ComponentVerifier.notEmpty(name, "name.required"));
        assertSame(name, blank.getComponent());
        assertEquals("name.required", blank.getMessage());

        name.setText(" a ");
        ComponentVerifier.notEmpty(name, "name.required");

        JPasswordField password = new JPasswordField("x");
        VerificationException mismatch = assertThrows(VerificationException.class,
                () -> ComponentVerifier.isTrue(false, password, "password.mismatch"));
        assertSame(password, mismatch.getComponent());
        ComponentVerifier.isTrue(true, password, "password.mismatch");
    }
}
