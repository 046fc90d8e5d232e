/*
 * Edits a boolean property as a pair of mutually exclusive radio buttons and passes the value in
 * and out as text. The constructor builds and groups both buttons, seeds them from the
 * descriptor's BooleanField default, then lays out the inherited header on row 0 across two
 * columns and the two buttons side by side on row 1. getValue and setValue convert between the
 * selection and the strings produced and parsed by Boolean.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class BooleanPropertyPanel extends BuildFlags2 {

    private static final String TRUE_LABEL = xorToString(toCharBuffer(""));
    private static final String FALSE_LABEL = xorToString(toCharBuffer(""));

    private final JRadioButton trueButton;
    private final JRadioButton falseButton;

    public BooleanPropertyPanel(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        int mode = PropertyFlags.mode;
        trueButton = new JRadioButton(new StringResource(context, TRUE_LABEL).toString());
        falseButton = new JRadioButton(new StringResource(context, FALSE_LABEL).toString());
        ButtonGroup bg = new ButtonGroup();
        bg.add(trueButton);
        bg.add(falseButton);
        // Must run after both buttons exist because it selects one of them. The cast inside it
        // throws ClassCastException if the descriptor's field type is not a BooleanField.
        loadDefaultValue();
        add(header, new GBC().setGridX(0).setGridY(0).setGridWidth(2).setAnchor(17).setInsets(0, 0, 0, 0).setFill(2).setWeightX(1.0));
        rowIndex++;
        add(trueButton, new GBC().setGridX(0).setGridY(1).setInsets(5, 0, 0, 0).setAnchor(17));
        add(falseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(17));
        if (mode != 0) {
            AbstractEvent.counter++;
        }
    }

    @Override
    public String getValue() {
        // Yields only "true" or "false", never null, because the button group keeps exactly one of
        // the two buttons selected.
        return (trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE).toString();
    }

    @Override
    public void setValue(String value) {
        // Boolean.valueOf(String) gives TRUE only for "true" in any letter case, so null, "yes" or
        // "1" all select the false button. Both buttons are set explicitly so the selection never
        // disagrees with the parsed value.
        Boolean b = Boolean.valueOf(value);
        trueButton.setSelected(b);
        falseButton.setSelected(!b);
    }

    @Override
    public void loadDefaultValue() {
        BooleanField bf = (BooleanField) propertyDescriptor.getFieldType();
        // The default is read twice, once for each button, so the two buttons always end up in
        // opposite states.
        trueButton.setSelected(bf.getDefaultValue());
        falseButton.setSelected(!bf.getDefaultValue());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the two buttons are toggled; the header added in the constructor keeps its own
        // enabled state.
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
    }

    /**
     * A one-character input has an extra XOR applied before xorToString runs; longer or empty
     * inputs pass through unchanged.
     */
    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so index 7 uses the key for
     * 7 % 5 = 2. The result is interned, so equal labels share one String instance.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 120;
                case 1 -> 104;
                case 2 -> 91;
                case 3 -> 85;
                default -> 67;
            };
        }
        return new String(chars).intern();
    }
}
