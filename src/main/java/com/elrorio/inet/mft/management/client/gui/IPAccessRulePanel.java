/*
 * Lets the user edit one IP access rule: an address mask, a reason, and an allow or deny choice.
 * The constructor lays out the fields on a GridBagPanel content panel and sets the header from
 * toString and getDescription. setRule loads a rule into the widgets, and getRule builds a new
 * IPAccessRule from them. isCorrect requires a non-empty mask before a caller takes the rule.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IPAccessRulePanel extends ServicePanel2 {

    /**
     * Resource keys. Each call to toString and getDescription resolves them again through
     * StringResource.
     */
    private static final String displayKey = decodeString(decodeChars(""));
    private static final String descriptionKey = decodeString(decodeChars(""));
    private static final String addressLabelKey = decodeString(decodeChars(""));
    private static final String reasonLabelKey = decodeString(decodeChars(""));
    private static final String allowLabelKey =  decodeString(decodeChars(""));
    private static final String denyLabelKey =  decodeString(decodeChars(""));

    /**
     * Unlike the label keys, these two are handed as they are to Notification and
     * ComponentVerifier, without StringResource.
     */
    private static final String errorTitleKey = decodeString(decodeChars(""));
    private static final String addressErrorKey = decodeString(decodeChars(""));

    /**
     * Width in columns for both text fields.
     */
    private static final int fieldColumns = 15;

    private final JTextField addressMaskField;
    private final JTextField reasonField;
    private final JRadioButton allowRadio;
    private final JRadioButton denyRadio;

    public IPAccessRulePanel(EventContext context) {
        super(context, new GridBagPanel());

        // The cast holds because this constructor passed a GridBagPanel to super.
        GridBagPanel panel = (GridBagPanel) contentPanel;
        addressMaskField = new JTextField(fieldColumns);
        panel.addLine(new MarkedLabel(new StringResource(this.context, addressLabelKey).toString()), addressMaskField);

        reasonField = new JTextField(fieldColumns);
        panel.addLine(new JLabel(new StringResource(this.context, reasonLabelKey).toString()), reasonField);

        // The group makes the radios exclusive, and allow is selected first, so a new rule
        // defaults to allowed.
        ButtonGroup allowDenyGroup = new ButtonGroup();
        allowRadio = new JRadioButton(new StringResource(this.context, allowLabelKey).toString());
        panel.addLine(allowRadio);
        allowDenyGroup.add(allowRadio);
        allowRadio.setSelected(true);

        denyRadio = new JRadioButton(new StringResource(this.context, denyLabelKey).toString());
        panel.addLine(denyRadio);
        allowDenyGroup.add(denyRadio);

        // Runs after the fields are built and uses the resolved display name and description.
        headerPanel.setHeader(toString(), getDescription());
    }

    public String getDescription() {
        return new StringResource(context, descriptionKey).toString();
    }

    public IPAccessRule getRule() {
        String addressMask = addressMaskField.getText();
        String reason = reasonField.getText();
        // The rule is denied whenever allow is not selected, so there is no third state.
        boolean allowed = allowRadio.isSelected();
        return new IPAccessRule(addressMask, reason, allowed);
    }

    public void setRule(IPAccessRule rule) {
        addressMaskField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        // Both radios are set explicitly, so the group ends with exactly the rule's choice.
        allowRadio.setSelected(rule.isAllowed());
        denyRadio.setSelected(!rule.isAllowed());
    }

    public boolean isCorrect() {
        try {
            // Only the mask is required, so an empty reason is accepted.
            ComponentVerifier.notEmpty(addressMaskField, addressErrorKey);
            return true;
        }
        catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            // Moves focus to the field that failed, which is the mask field.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, displayKey).toString();
    }

    // Turns the string into chars, flipping the only char of a one-char string.
    private static char[] decodeChars(String s) {
        // Only a one-char array is changed, by XOR with 65.
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 65;
        }
        return array;
    }

    // Reverses the XOR masking of string constants.
    private static String decodeString(final char[] charArray) {
        // Changes the array in place, XORing each char with the value for its index modulo 5. For
        // example, index 1 uses 0x78.
        for (int i = 0, len = charArray.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    charArray[i] ^= 0x29;
                    break;
                case 1:
                    charArray[i] ^= 0x78;
                    break;
                case 2:
                    charArray[i] ^= 0x5c;
                    break;
                case 3:
                    charArray[i] ^= 0x69;
                    break;
                default:
                    charArray[i] ^= 0x41;
                    break;
            }
        }

        return new String(charArray).intern();
    }

}
