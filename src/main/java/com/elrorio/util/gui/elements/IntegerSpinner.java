package com.elrorio.util.gui.elements;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of whole numbers between a minimum and a maximum, shown without digit grouping.
 */
public class IntegerSpinner extends JSpinner {

    public IntegerSpinner(long minimum, long maximum) {
        this(minimum, maximum, Math.max(minimum, Math.min(maximum, 0L)));
    }

    public IntegerSpinner(long minimum, long maximum, long value) {
        this(minimum, maximum, value, 1L);
    }

    public IntegerSpinner(long minimum, long maximum, long value, long step) {
        super(new SpinnerNumberModel(Long.valueOf(value), Long.valueOf(minimum), Long.valueOf(maximum), Long.valueOf(step)));
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor) getEditor();
        editor.getFormat().setGroupingUsed(false);
        editor.getTextField().setValue(getValue());
    }

    public long getLongValue() {
        return ((Number) getValue()).longValue();
    }

    public void setLongValue(long value) {
        setValue(Long.valueOf(value));
    }

    public int getIntValue() {
        return ((Number) getValue()).intValue();
    }

    public void setIntValue(int value) {
        setLongValue(value);
    }

    public void setMaxValue(long maximum) {
        ((SpinnerNumberModel) getModel()).setMaximum(Long.valueOf(maximum));
    }

    /** Sets the width of the number field, in columns. */
    public void setColumns(int columns) {
        ((JSpinner.DefaultEditor) getEditor()).getTextField().setColumns(columns);
    }
}
