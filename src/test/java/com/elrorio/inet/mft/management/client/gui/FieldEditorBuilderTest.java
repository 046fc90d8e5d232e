package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.FieldType;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

/**
 * A trigger action's settings page (ActionParametersPanel) makes an editor for each parameter the action
 * declares. The page stops at its layout's hidden constraint and every action's parameter names are hidden
 * (a parameter refuses an empty name), so the editors are made here as the page makes them, for parameters
 * declared as the actions declare theirs.
 */
class FieldEditorBuilderTest {

    private final CommonEventContext context = new CommonEventContext();

    @Test
    void everyParameterGetsAnEditorThatKeepsItsValue() throws Exception {
        BuildFlags2 port = editor(false, new IntegerField(21, 1, 65535, 1));
        assertEquals("21", port.getValue());
        port.setValue("2121");
        assertEquals("2121", port.getValue());
        port.reset();
        assertEquals("21", port.getValue());

        BuildFlags2 host = editor(true, null);
        VerificationException missing = assertThrows(VerificationException.class, host::verify);
        assertSame(host, missing.getComponent());
        host.setValue("files.example");
        host.verify();

        BuildFlags2 password = editor(false, new PasswordField());
        password.setValue("s3cret");
        assertEquals("s3cret", password.getValue());
        assertTrue(contains(password, JPasswordField.class));

        BuildFlags2 message = editor(false, new MemoField());
        message.setValue("first line\nsecond line");
        assertEquals("first line\nsecond line", message.getValue());
    }

    @Test
    void aChoiceWithoutVariantsIsResetAndReadAsNone() throws Exception {
        BuildFlags2 choice = editor(false, new ChoiceField(false));
        choice.reset();
        assertEquals("", choice.getValue());
    }

    /** A trigger's condition compares numbers only for integer values: a number operator on text is refused. */
    @Test
    void aNumberComparisonOfTextIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> new OperatorFactory2().createOperator(String.class, NumberGreaterOperator.class));
    }

    private BuildFlags2 editor(boolean required, FieldType type) throws Exception {
        PropertyDescriptor property = type == null ? new PropertyDescriptor("parameter", required)
                : new PropertyDescriptor("parameter", required, type);
        return new FieldEditorBuilder(context, property).configure().build();
    }

    private static boolean contains(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) || child instanceof Container && contains((Container) child, type)) return true;
        }
        return false;
    }
}
