/*
 * Wizard page with three labelled rows in a grid-bag content panel: an alias text field, a
 * key-type combo and a key-size combo. The title, description and labels are resolved as string
 * resources in the event context. The getters return the current inputs. isCorrect blocks moving
 * on while the alias is empty: it shows a notification and moves focus to that field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * GUI panel which allows user to set key pair's alias, key type and key size.
 */

final class KeyParametersPanel extends ServicePanel2 implements WizardPanel {

    public static final String title = decodeString(decodeChars(""));
    public static final String description = decodeString(decodeChars(""));
    private static final String nameLabelText = decodeString(decodeChars(""));
    private static final String typeLabelText = decodeString(decodeChars(""));
    private static final String sizeLabelText = decodeString(decodeChars(""));
    private static final String errorTitle = decodeString(decodeChars(""));
    private static final String emptyNameMessage = decodeString(decodeChars(""));

    /**
     * The combo lists these in this order, and JComboBox selects the first one at first.
     * getKeyType returns one of these entries.
     */
    private static final String keyTypes[] = {
            decodeString(decodeChars("")), decodeString(decodeChars(""))};
    /**
     * Offered sizes. The first entry, 1024, is selected at first, so getKeySize returns 1024 until
     * the user changes it.
     */
    private static final Integer keySizes[] = {new Integer(1024), new Integer(2048)};

    /**
     * Sets the field's preferred width in columns. It does not limit how much text can be typed.
     */
    private static final int nameFieldColumns = 15;

    private final JTextField nameField;
    private final JComboBox typeCombo;
    private final JComboBox sizeCombo;

    public KeyParametersPanel(EventContext context) {
        super(context, new GridBagPanel());
        GridBagPanel contentPanel = (GridBagPanel) this.contentPanel;

        nameField = new JTextField(nameFieldColumns);
        // Only the alias row uses MarkedLabel; the type and size rows use plain JLabel.
        contentPanel.addLine(new MarkedLabel(new StringResource(context, nameLabelText).toString()), nameField);

        typeCombo = new JComboBox(keyTypes);
        contentPanel.addLine(new JLabel(new StringResource(context, typeLabelText).toString()), typeCombo);

        sizeCombo = new JComboBox(keySizes);
        contentPanel.addLine(new JLabel(new StringResource(context, sizeLabelText).toString()), sizeCombo);

        // The header title comes from toString, so it is the same resolved title text the wizard
        // sees.
        headerPanel.setHeader(toString(), new StringResource(context, description).toString());
    }

    public String getAlias() {
        return nameField.getText();
    }

    public String getKeyType() {
        return (String) typeCombo.getSelectedItem();
    }

    /**
     * The combo holds only the Integer values from keySizes, so the cast holds.
     */
    public int getKeySize() {
        return ((Integer) sizeCombo.getSelectedItem()).intValue();
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws a VerificationException that carries the message shown and the
            // component that gets focus.
            ComponentVerifier.notEmpty(nameField, emptyNameMessage);
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    public String toString() {
        return new StringResource(context, title).toString();
    }

    /**
     * A one-character input gets an extra XOR with 28 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 28);
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decodeString(char chars[]) {
        // Positions 0 to 4 (mod 5) use keys 10, 7, 42, 7 and 28. Positions 1 and 3 share the key
        // 7. For example, index 8 gives 8 % 5 = 3, so the key is 7.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 28;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
