/*
 * Offers a choice among the given locales in a combo box with a locale renderer, and reports the
 * chosen one. The name and description are resolved once in the constructor, used for the header
 * and returned later, and isCorrect always accepts.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocaleSelectionPanel extends ServicePanel2 {

    /**
     * Public keys, so other code can resolve the same name and description.
     */
    public static final String nameKey = decodeString(decodeChars(""));
    public static final String descriptionKey = decodeString(decodeChars(""));
    private static final String labelKey = decodeString(decodeChars(""));

    private final JComboBox localeCombo;
    /**
     * Resolved once, so later resource changes do not affect this panel.
     */
    private final String displayName;
    private final String description;

    public LocaleSelectionPanel(EventContext context, Locale [] availableLocales) {
        super(context, new GridBagPanel());

        GridBagPanel panel = (GridBagPanel) contentPanel;
        // With a non-empty array the combo starts on the first locale. With an empty array nothing
        // is selected.
        localeCombo = new JComboBox(availableLocales);
        localeCombo.setRenderer(new LocaleCellRenderer());
        panel.addLine(new JLabel(new StringResource(this.context, labelKey).toString()), localeCombo);

        displayName = new StringResource(this.context, nameKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        headerPanel.setHeader(displayName, description);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null when the combo is empty, because nothing is selected then.
     */
    public Locale getSelectedLocale() {
        return (Locale) localeCombo.getSelectedItem();
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return displayName;
    }

    // Turns the string into chars, flipping the only char of a one-char string.
    private static char[] decodeChars(String s) {
        // Only a one-char array is changed, by XOR with 47.
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 47;
        }
        return array;
    }

    // Reverses the XOR masking of string constants.
    private static String decodeString(final char[] charArray) {
        // Changes the array in place, XORing each char with the value for its index modulo 5. For
        // example, index 2 uses 0x5c.
        for (int i = 0, len = charArray.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    charArray[i] ^= 0x60;
                    break;
                case 1:
                    charArray[i] ^= 0x3f;
                    break;
                case 2:
                    charArray[i] ^= 0x5c;
                    break;
                case 3:
                    charArray[i] ^= 0x66;
                    break;
                default:
                    charArray[i] ^= 0x2f;
                    break;
            }
        }

        return new String(charArray).intern();
    }

}
