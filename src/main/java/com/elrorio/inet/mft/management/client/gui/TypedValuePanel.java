/*
 * Panel that edits one value of a chosen type. It offers two radio buttons for boolean, an integer
 * spinner for byte, short, int and long, and a text field for String. setValueType swaps in the
 * matching widget and shows the panel, and getValue and setValue then read and write the widget.
 * The panel stays hidden until a supported type is set. All three widgets are created up front, so
 * switching the type back keeps each widget's last value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class TypedValuePanel extends JPanel {    
    
    private static final int spinnerColumns = 5;
    private static final int textColumns = 15;
    
    private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
    private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());
    private final IntegerSpinner spinner;
    private final JTextField textField;
    
    /**
     * Null until setValueType succeeds; in that case getValue returns a new plain Object.
     */
    private Class valueType;
    
    /**
     * The defaults are true selected and a spinner at 0 whose range spans all long values. The
     * panel starts hidden because no widget has been added yet.
     */
    public TypedValuePanel() {
        super(new FlowLayout(FlowLayout.LEFT));        
        
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(trueButton);
        buttonGroup.add(falseButton);
        trueButton.setSelected(true);
        
        spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        spinner.setIntValue(0);
        spinner.setColumns(spinnerColumns);
        
        textField = new JTextField(textColumns);
        
        setVisible(false);
    }

    /**
     * The old widget is removed first, then revalidate and repaint update the layout of a panel
     * that may already be shown. Only primitive class tokens match, so Integer.class is rejected
     * while Integer.TYPE is accepted. An unsupported type throws after removeAll and after
     * valueType is stored, which leaves the panel empty.
     */
    public void setValueType(Class valueType) {
        Assert.notNull(valueType);
        this.valueType = valueType;
        removeAll();
        if (this.valueType == Boolean.TYPE) {
            add(trueButton);
            add(falseButton);
            revalidate();            
            repaint();
            setVisible(true);
            return;            
        }
        if (isNumericType(this.valueType)) {
            add(spinner);
            revalidate();                
            repaint();
            setVisible(true);
            return;
        }        
        if (this.valueType == String.class) {
            add(textField);
            revalidate();                
            repaint();
            setVisible(true);
            return;            
        }
        throw new IllegalArgumentException(badTypeMessage);
    }
    
    /**
     * The three checks cannot overlap because the types are distinct. A numeric type returns
     * whatever object the spinner holds, and boolean returns Boolean.TRUE or Boolean.FALSE.
     */
    public Object getValue() {
        Object result = new Object();
        if (this.valueType == Boolean.TYPE) {
            result = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (isNumericType(this.valueType)) {
            result = spinner.getValue();
        }
        if (this.valueType == String.class) {
            result = textField.getText();
        }
        return result;
    }
    
    /**
     * The branch depends on the runtime class of value, not on valueType, so a Boolean updates the
     * radio buttons even when a String type is shown. Any other non-null object goes into the text
     * field through toString. A null value reaches value.toString() and throws
     * NullPointerException.
     */
    public void setValue(Object value) {
        if (value instanceof Boolean) {
            if (((Boolean) value).booleanValue()) {
                trueButton.setSelected(true);
            } else {
                falseButton.setSelected(true);
            }
            return;
        }
        if (value instanceof Number) {
            spinner.setValue(value);
            return;
        }
        textField.setText(value.toString());
    }
    
    /**
     * Every widget is updated, including widgets not currently added, so the enabled state carries
     * over when the type changes later.
     */
    @Override
    public void setEnabled(boolean enabled) {
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
        spinner.setEnabled(enabled);
        textField.setEnabled(enabled);
        super.setEnabled(enabled);
    }
    
    /**
     * char, float and double are excluded, so setValueType rejects them.
     */
    private boolean isNumericType(Class c) {
        return c == Byte.TYPE || c == Short.TYPE || c == Integer.TYPE || c == Long.TYPE;
    }
    
    /**
     * Computed at class load; it is read only when setValueType rejects a type.
     */
    private static final String badTypeMessage =
            fromXorChars(toXorChars(""));            
    
    /**
     * Only a one-char literal is changed, by XOR with 0x46.
     */
    private static char[] toXorChars(String literal) {
        char[] chars = literal.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    /**
     * XORs each char in place with 57, 29, 25, 105 or 70 by index mod 5, for example index 4 uses
     * 70; the result is interned.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, l = chars.length; l > i; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
