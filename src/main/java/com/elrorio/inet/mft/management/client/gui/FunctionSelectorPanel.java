/*
 * A panel holding a combo box of binary functions suited to one value type. updateFunctions picks
 * the list from ExpressionToolbar by type, installs it and shows the panel, which stays hidden
 * until then. The getter and setter read and change the selected function, and setEnabled keeps
 * the combo box and the panel in step. A FunctionBoxListener built with this panel watches
 * selection changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryFunction;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class FunctionSelectorPanel extends JPanel {

    private final JComboBox functionBox = new JComboBox();
    /**
     * The toolbar given at construction, kept package-visible rather than private.
     */
    final ExpressionToolbar functionSource;

    private static final String errorPrefix = decode(toChars(""));

    public FunctionSelectorPanel(ExpressionToolbar function) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.functionSource = function;
        functionBox.addItemListener(new FunctionBoxListener(this));

        add(functionBox);
        // Hidden until updateFunctions has supplied a list of functions.
        setVisible(false);
    }

    public void updateFunctions(Class type) {
        boolean iterate = BuildFlags2.flag;
        Assert.notNull(type);

        BinaryFunction[] functions;
        // While BuildFlags2.flag is false, the first matching branch leaves the block with its
        // list; a type that matches no branch reaches the throw. For int.class, the boolean test
        // fails, isIntegral holds, the integral list is chosen and the block ends.
        found: {
            if (type == boolean.class) {
                functions = ExpressionToolbar.booleanFunctions();

                if (!iterate) {
                    break found;
                }
            }

            if (isIntegral(type)) {
                functions = ExpressionToolbar.integralFunctions();

                if (!iterate) {
                    break found;
                }
            }

            if (type == String.class) {
                functions = ExpressionToolbar.stringFunctions();

                if (!iterate) {
                    break found;
                }
            }

            // Unsupported types, such as Integer.class or char.class, give an
            // IllegalArgumentException whose message is errorPrefix followed by the class.
            throw new IllegalArgumentException(errorPrefix + type);
        }

        // A new model replaces the old list entirely each time.
        functionBox.setModel(new DefaultComboBoxModel(functions));
        setVisible(true);
    }

    public BinaryFunction<Object, Object, Object> getSelectedFunction() {
        // Unchecked cast; the result is null when nothing is selected.
        return (BinaryFunction<Object, Object, Object>) functionBox.getSelectedItem();
    }

    public void setSelectedFunction(BinaryFunction<Object, Object, Object> function) {
        // On a non-editable combo box, a function not in the current list does not change the
        // selection.
        functionBox.setSelectedItem(function);
    }

    private boolean isIntegral(Class type) {
        // Only the four primitive integral types match; boxed types and char do not.
        return (type == byte.class)
            || (type == short.class)
            || (type == int.class)
            || (type == long.class);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The combo box is switched explicitly, because disabling the panel alone leaves its
        // children enabled.
        functionBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string is XORed with the value decode uses in its default branch.
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character's position modulo 5 selects one of five XOR values.
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
