/*
 * Form for one IP access rule: an address mask field, a reason field and a pair of exclusive allow
 * and deny radio buttons. The constructor adds each control as a line of the GridBagPanel given to
 * the parent and selects allow by default. setRule copies a rule into the controls, getRule builds
 * a new IPAccessRule from their current state, and isCorrect checks only that the address is not
 * empty. Label and message keys are built at class load by decodeChars then decodeString and
 * turned into text through StringResource.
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

final class IpAccessRuleDialog extends ServicePanel2 {

    /**
     * The address row gets a MarkedLabel and is the one field isCorrect checks; the reason may be
     * left empty.
     */
    private final JTextField addressField;
    private final JTextField reasonField;
    private final JRadioButton allowButton;
    private final JRadioButton denyButton;

    /**
     * Width in columns for both text fields; it sets their preferred size, not a length limit on
     * the input.
     */
    private static final int columns = 15;
    private static final String name = decodeString(decodeChars(""));
    private static final String titleText = decodeString(decodeChars(""));
    private static final String addressLabel = decodeString(decodeChars(""));
    private static final String reasonLabel = decodeString(decodeChars(""));
    private static final String allowLabel = decodeString(decodeChars(""));
    private static final String denyLabel = decodeString(decodeChars(""));
    private static final String requiredMessage = decodeString(decodeChars(""));
    private static final String errorTitle = decodeString(decodeChars(""));

    public IpAccessRuleDialog(EventContext context) {
        super(context, new GridBagPanel());
        // The cast relies on contentPanel being the GridBagPanel passed to super on the line
        // above.
        GridBagPanel panel = (GridBagPanel) contentPanel;

        addressField = new JTextField(columns);
        panel.addLine(new MarkedLabel(new StringResource(this.context, addressLabel).toString()), addressField);

        reasonField = new JTextField(columns);
        panel.addLine(new JLabel(new StringResource(this.context, reasonLabel).toString()), reasonField);

        // Grouping makes the two buttons exclusive, so selecting one clears the other.
        ButtonGroup group = new ButtonGroup();

        allowButton = new JRadioButton(new StringResource(this.context, allowLabel).toString());
        panel.addLine(allowButton);
        group.add(allowButton);
        // Allow starts selected, so a dialog opened without setRule yields an allowing rule.
        allowButton.setSelected(true);

        denyButton = new JRadioButton(new StringResource(this.context, denyLabel).toString());
        panel.addLine(denyButton);
        group.add(denyButton);

        headerPanel.setHeader(toString(), getTitle());
    }

    public String getTitle() {
        return new StringResource(context, titleText).toString();
    }

    public IPAccessRule getRule() {
        String address = addressField.getText();
        String reason = reasonField.getText();
        // Only the allow button is read; a rule is denying exactly when allow is not selected.
        boolean allowed = allowButton.isSelected();
        return new IPAccessRule(address, reason, allowed);
    }

    public void setRule(IPAccessRule rule) {
        // rule must not be null, since its getters are called directly.
        addressField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowButton.setSelected(rule.isAllowed());
        // Deny is set explicitly as well, so the pair always mirrors the rule whichever way it
        // goes.
        denyButton.setSelected(!rule.isAllowed());
    }

    public boolean isCorrect() {
        try {
            // On an empty address the verifier throws, and the exception carries the component to
            // focus.
            ComponentVerifier.notEmpty(addressField, requiredMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            // Focus returns to the failing field so the user can correct it right away.
            e.getComponent().requestFocus();
        }
        return false;
    }

    public String toString() {
        return new StringResource(context, name).toString();
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x20; other lengths are returned as
     * given.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        	cs[0] ^= 0x20;
        return cs;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeString(char[] cs) {
        // The key cycles with period 5 by position, so for a seven-character array positions 5 and
        // 6 reuse the keys of positions 0 and 1.
        for (int xi = 0, xl = cs.length; xi < xl; xi++) {
            int key;
            switch (xi % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 32;
                    break;
            }
            cs[xi] ^= key;
        }
        return new String(cs).intern();
    }
}
