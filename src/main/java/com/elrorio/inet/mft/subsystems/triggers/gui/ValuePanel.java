/*
 * Builds one labelled input row for a named value, choosing the editor from the class passed in:
 * true/false radio buttons for boolean, a spinner for byte, short, int and long, or a text field
 * for String. All three editors are always created, but init picks the single one shown as
 * currentComponent, once, in the constructor. addTo places the label and that component into a
 * caller's panel, getValue reads the editor that matches the type, and setValue writes according
 * to the runtime class of the value it is given.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ValuePanel {

    /**
     * Column counts set the preferred widths of the editors: five for the spinner and fifteen for
     * the text field.
     */
    private static final int NUMBER_COLUMN = 5;
    private static final int STRING_COLUMN = 15;

    /**
     * Compared by identity with primitive TYPE classes and String.class, so boxed classes such as
     * Integer.class match no branch.
     */
    private final Class type;
    private final JLabel nameLabel;
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;
    private final IntegerSpinner numberSpinner;
    private final JTextField stringField;
    /**
     * Set only by init; for boolean it is a wrapper panel that holds both radio buttons.
     */
    private JComponent currentComponent;

    /**
     * Reads controlFlag before init. Only when AbstractEvent's counter is non-zero does it then
     * set controlFlag to the opposite of that entry value, so building one row can change how
     * later rows and the dialog's loops behave.
     */
    public ValuePanel(Class type, String name) {
        boolean flag = ExpressionTestDialog.controlFlag;
        this.type = type;
        nameLabel = new JLabel(name);
        trueButton = new JRadioButton(Boolean.TRUE.toString());
        falseButton = new JRadioButton(Boolean.FALSE.toString());
        // The range is the full long range, so byte and short rows accept values outside their own
        // type's range; the spinner starts at 0.
        numberSpinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        numberSpinner.setIntValue(0);
        numberSpinner.setColumns(NUMBER_COLUMN);
        stringField = new JTextField(STRING_COLUMN);
        init();
        if (AbstractEvent.controlCounter != 0) {
            ExpressionTestDialog.controlFlag = !flag;
        }
    }

    /**
     * The name is kept only as the label text, and the dialog uses it as the key in getValues.
     */
    public String getName() {
        return nameLabel.getText();
    }

    /**
     * With controlFlag clear, the first matching branch returns at once; with it set, every branch
     * is tried, but only one type check can match, so the result is the same. For an int row, the
     * spinner's current value is returned. An unsupported type returns a new plain Object.
     */
    public Object getValue() {
        boolean flag = ExpressionTestDialog.controlFlag;
        Object v = new Object();
        if (type == Boolean.TYPE) {
            v = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            if (!flag) {
                return v;
            }
        }
        if (isNumberType()) {
            v = numberSpinner.getValue();
            if (!flag) {
                return v;
            }
        }
        if (type == String.class) {
            v = stringField.getText();
        }
        return v;
    }

    public void addTo(JPanel panel) {
        panel.add(nameLabel);
        // The text field is added with a different layout constraint from the spinner and the
        // radio-button panel; both constraints come from strings.
        Object constr = currentComponent == stringField ? strings[2] : strings[1];
        panel.add(currentComponent, constr);
    }

    /**
     * Chooses by the runtime class of value, not by type. A value that is neither Boolean nor
     * Number is written to the text field through toString, and null throws NullPointerException
     * there. With controlFlag set, a Boolean or Number also falls through to the later writes,
     * ending in the text field.
     */
    public void setValue(Object value) {
        boolean flag = ExpressionTestDialog.controlFlag;
        if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            trueButton.setSelected(b);
            falseButton.setSelected(!b);
            if (!flag) {
                return;
            }
        }
        if (value instanceof Number) {
            numberSpinner.setValue(value);
            if (!flag) {
                return;
            }
        }
        stringField.setText(value.toString());
    }

    private void init() {
        boolean flag = ExpressionTestDialog.controlFlag;
        // The ButtonGroup makes the two radio buttons exclusive, and preselecting true gives
        // getValue a defined answer before any click.
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        trueButton.setSelected(true);
        if (type == Boolean.TYPE) {
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
            p.add(trueButton);
            p.add(falseButton);
            currentComponent = p;
            if (!flag) {
                return;
            }
        }
        if (isNumberType()) {
            currentComponent = numberSpinner;
            if (!flag) {
                return;
            }
        }
        if (type == String.class) {
            currentComponent = stringField;
            if (!flag) {
                return;
            }
        }
        // Reached whenever no branch returned: for any unsupported type, and for every type when
        // controlFlag was set on entry.
        throw new IllegalArgumentException(strings[0] + type);
    }

    /**
     * Only the four integral primitives count; float, double and char reach the exception in init.
     */
    private boolean isNumberType() {
        return type == Byte.TYPE
                || type == Short.TYPE
                || type == Integer.TYPE
                || type == Long.TYPE;
    }

    // Applies the single-character mask before the main XOR decoding
    private static char[] prepareChars(final String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // Decodes a string with a five-byte rotating XOR key
    private static String decodeString(final char[] encoded) {
        char chars[] = encoded;
        int index = 0;
        for (int i = 0, length = chars.length; i < length; ++i) {
            // As in the dialog, the key cycles every five positions and the array is changed in
            // place.
            chars[index] ^= (char) (index % 5) == 0 ? 52 : ((index % 5) == 1 ? 107 : ((index % 5) == 2 ? 126 : ((index % 5) == 3 ? (char) 104 : (char) 90)));
            ++index;
        }
        return new String(chars).intern();
    }

    /**
     * Three entries, covering the indexes 0 to 2 used in addTo and init.
     */
    private static final String[] strings = {decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars(""))};

}
