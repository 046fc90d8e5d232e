package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

import java.awt.GridBagConstraints;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** The editor of a whole number parameter: a spinner within the field's range, in its steps. */
public final class IntegerPropertyPanel extends BuildFlags2 {

    private final JSpinner spinner;

    public IntegerPropertyPanel(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        IntegerField field = (IntegerField) descriptor.getFieldType();
        spinner = new JSpinner(new SpinnerNumberModel(field.getDefaultValue(), field.getMinimum(), field.getMaximum(),
                field.getStep()));
        addLabel(label);
        add(spinner, new GBC().setGridX(0).setGridY(1).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    @Override
    public String getValue() {
        return spinner.getValue().toString();
    }

    @Override
    public void setValue(String value) {
        spinner.setValue(Integer.valueOf(value));
    }

    @Override
    public void loadDefaultValue() {
        spinner.setValue(((IntegerField) propertyDescriptor.getFieldType()).getDefaultValue());
    }
}
