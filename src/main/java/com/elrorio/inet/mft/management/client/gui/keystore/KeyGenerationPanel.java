/*
 * Wizard page for generating a key pair: the user types a name and picks an algorithm and a key
 * size from fixed lists. The constructor creates and adds the controls row by row, and the getters
 * read their current values on each call. isCorrect only requires a non-empty name, reporting a
 * failure in a notification and focusing the field. toString supplies the localized title, which
 * also becomes the header title.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ServicePanel2;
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
 * This panel allows user to enter generated key pair name,
 * algorithm and key size.
 */
final class KeyGenerationPanel extends ServicePanel2 implements WizardPanel {

    /**
     * Public resource key resolved by toString and used as the header title.
     */
    public static final String title;
    public static final String description;

    private static final String nameLabelText;
    private static final String algorithmLabelText;
    private static final String keySizeLabelText;

    private static final String errorTitle;

    /**
     * Message passed to ComponentVerifier.notEmpty for the name field.
     */
    private static final String emptyNameMessage;

    /**
     * Choice lists for the two combos, two entries each; a combo built from a non-empty array
     * starts with its first entry selected.
     */
    private static final String[] algorithms;
    private static final Integer[] keySizes;

    private static final int textFieldColumns = 15;

    private final JTextField nameField;
    private final JComboBox algorithmCombo;
    private final JComboBox keySizeCombo;

    public KeyGenerationPanel(EventContext context) {
        // contentPanel is the GridBagPanel handed to super, so the cast holds.
        super(context, new GridBagPanel());
        
        GridBagPanel panel = (GridBagPanel)contentPanel;

        nameField = new JTextField(textFieldColumns);
        // addLine adds rows in call order: name, algorithm, key size; only the name row uses a
        // MarkedLabel, and it is the only field isCorrect checks.
        panel.addLine(new MarkedLabel(new StringResource(this.context, nameLabelText).toString()), nameField);

        algorithmCombo = new JComboBox(algorithms);
        panel.addLine(new JLabel(new StringResource(this.context, algorithmLabelText).toString()), algorithmCombo);

        keySizeCombo = new JComboBox(keySizes);
        panel.addLine(new JLabel(new StringResource(this.context, keySizeLabelText).toString()), keySizeCombo);
        
        // The header title comes from toString, so it matches what toString returns for this
        // panel.
        headerPanel.setHeader(toString(), new StringResource(this.context, description).toString());
    }

    /**
     * Get specified name.
     * 
     * @return specified name
     */
    public String getKeyName() {
        return nameField.getText();
    }

    /**
     * Get specified algorithm.
     * 
     * @return specified algorithm
     */
    public String getAlgorithm() {
        // The combo is built from a String array and is not editable by default, so the selected
        // item is one of algorithms and the cast holds.
        return (String)algorithmCombo.getSelectedItem();
    }

    /**
     * Get specified key size.
     * 
     * @return specified key size
     */
    public int getKeySize() {
        // Unboxes the selected entry, so the result is one of the values in keySizes: 1024 or
        // 2048.
        return ((Integer)keySizeCombo.getSelectedItem()).intValue();
    }

    /** @see WizardPanel#isCorrect() */
    public boolean isCorrect() {
        try {
            // Only the name is checked; the combos always have a selection.
            ComponentVerifier.notEmpty(nameField, emptyNameMessage);
            return true;
        } catch (VerificationException e) {
            // Shows the exception message under errorTitle, focuses the component the exception
            // names, and returns false.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        // Resolves title through StringResource on each call rather than caching the text.
        return new StringResource(context, title).toString();
    }

    static {
        // Runs at class load, before the constructor builds the combos from algorithms and
        // keySizes.
        nameLabelText = decodeString(decodeChars(""));
        algorithmLabelText = decodeString(decodeChars(""));
        title = decodeString(decodeChars(""));
        errorTitle = decodeString(decodeChars(""));
        keySizeLabelText = decodeString(decodeChars(""));
        emptyNameMessage = decodeString(decodeChars(""));
        algorithms = new String[] {decodeString(decodeChars("")), decodeString(decodeChars(""))};
        // Key sizes are plain numbers, not decoded, and appear in the combo in this order.
        keySizes = new Integer[] {new Integer(1024), new Integer(2048)};
        description = decodeString(decodeChars(""));
    }

    /**
     * A one-character literal gets one extra XOR with a fixed mask before decodeString; longer
     * literals pass through unchanged.
     */
    private static char[] decodeChars(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x39);
        }
        return result;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5, and the result is
        // interned so equal constants share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
