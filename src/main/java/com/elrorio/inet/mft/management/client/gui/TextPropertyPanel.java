package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.FieldType;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/** The editor of a text parameter: a line, a password (hidden) or a text of several lines (memo). */
public final class TextPropertyPanel extends BuildFlags2 {

    private static final int columns = 20;
    private static final int rows = 4;

    private final JTextComponent textField;

    public TextPropertyPanel(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        FieldType type = descriptor.getFieldType();
        textField = type instanceof PasswordField ? new JPasswordField(columns)
                : type instanceof MemoField ? new JTextArea(rows, columns) : new JTextField(columns);
        loadDefaultValue();
        addLabel(label);
        JComponent field = textField instanceof JTextArea ? new JScrollPane(textField) : textField;
        add(field, new GBC().setGridX(0).setGridY(1).setWeightX(1D).setInsets(5, 0, 0, 0)
                .setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
    }

    @Override
    public String getValue() {
        return textField.getText();
    }

    @Override
    public void setValue(String value) {
        textField.setText(value);
    }

    @Override
    public void loadDefaultValue() {
        FieldType type = propertyDescriptor.getFieldType();
        textField.setText(type instanceof StringField ? ((StringField) type).getDefaultValue() : "");
    }
}
