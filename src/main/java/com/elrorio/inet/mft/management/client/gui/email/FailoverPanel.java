/*
 * Swing form for a failover service configuration: an enable check box, manager connection fields
 * (host, port, timeout in seconds, and a password with confirmation), an optional substitution
 * text and a force-start flag. The constructor creates every component, sets their texts from the
 * string table, lays them out and then loads the given configuration. getConfiguration and
 * getManagerConfiguration read the widgets back into new configuration objects and convert the
 * timeout from seconds to milliseconds. verify and isSubstitutionValid check the same fields;
 * verify throws on the first failure, while isSubstitutionValid shows a notification and returns
 * false.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FailoverPanel extends ContextPanel {

    /**
     * Converts between the timeout spinner, which holds seconds, and the configuration's
     * connection timeout, which is in milliseconds.
     */
    private static final long MILLIS_PER_SECOND = 1000;

    private final JCheckBox enabledBox;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JCheckBox substitutionBox;
    private final JTextField substitutionField;
    private final JCheckBox forceStartBox;

    private final JButton button;

    public FailoverPanel(EventContext context, FailoverServiceConfiguration configuration) {
        super(context);
        enabledBox = new JCheckBox();
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField();
        substitutionBox = new JCheckBox();
        substitutionField = new JTextField();
        forceStartBox = new JCheckBox();

        // The action is handed this panel while the constructor is still running; all fields are
        // assigned by now, but texts, layout and configuration are not yet applied.
        button = new JButton(new FailoverButtonAction(context, this));

        // Texts and layout come first, and the configuration is loaded last. A null configuration
        // fails in setConfiguration on its first getter call.
        setLabelTexts();
        buildLayout();
        setConfiguration(configuration);
    }

    public FailoverServiceConfiguration getConfiguration() {
        // Each call builds a new object from the current widget state, so later edits in the panel
        // do not change objects already returned.
        return new FailoverServiceConfiguration(getManagerConfiguration(), getSubstitution(), enabledBox.isSelected(), forceStartBox.isSelected());
    }

    public String getSubstitution() {
        // When the box is cleared, the field's text is ignored and an empty string is returned,
        // even if the field still holds text.
        return substitutionBox.isSelected() ? substitutionField.getText() : "";
    }

    public boolean isForceStart() {
        return forceStartBox.isSelected();
    }

    /**
     * The debug flag is always false here. The spinner's int times the long constant is computed
     * in long, so 5 seconds becomes 5 * 1000 = 5000 ms without int overflow.
     */
    public ManagerConfiguration getManagerConfiguration() {
        return new ManagerConfiguration(
            hostField.getText(),
            portSpinner.getIntValue(),
            new String(passwordField.getPassword()),
            timeoutSpinner.getIntValue() * MILLIS_PER_SECOND,
            false
        );
    }

    /**
     * Returns true without looking at the field when the substitution box is cleared. On failure,
     * it shows the verifier's message and moves focus to the component the exception names.
     */
    public boolean isSubstitutionValid() {
        try {
            if (substitutionBox.isSelected())
                ComponentVerifier.notEmpty(substitutionField, strings[19]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[20], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The checks run in order: host, password not empty, password equal to confirmation, then
     * substitution. The first failure throws, so later fields are not checked. An empty password
     * and a mismatch use the same message entry.
     */
    public void verify() throws VerificationException {
        ComponentVerifier.notEmpty(hostField, strings[22]);

        ComponentVerifier.notEmpty(passwordField, strings[21]);
        // Compares the two char arrays by content, so the check passes only if both fields hold
        // exactly the same characters.
        ComponentVerifier.isTrue(
            Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
            passwordField,
            strings[21]
        );

        if (substitutionBox.isSelected())
            ComponentVerifier.notEmpty(substitutionField, strings[19]);
    }

    @Override
    public String toString() {
        // The panel's display text is the string table resource, not the default object text.
        return new StringResource(context, strings[8]).toString();
    }

    /**
     * The timeout is converted with integer division, so 2500 ms loads as 2 seconds and is saved
     * back as 2000 ms. Both password fields get the same value, so verify passes until the user
     * edits one of them.
     */
    private void setConfiguration(FailoverServiceConfiguration configuration) {
        enabledBox.setSelected(configuration.isEnabled());
        hostField.setText(configuration.getManagerConfiguration().getHost());
        portSpinner.setIntValue(configuration.getManagerConfiguration().getPort());
        timeoutSpinner.setLongValue(
            configuration.getManagerConfiguration().getConnectionTimeout() / MILLIS_PER_SECOND
        );
        passwordField.setText(configuration.getManagerConfiguration().getPassword());
        confirmField.setText(configuration.getManagerConfiguration().getPassword());
        // The box is checked from StringTools.isValidString on the stored substitution, but the
        // text is copied into the field either way.
        substitutionBox.setSelected(StringTools.isValidString(configuration.getSubstitution()));
        substitutionField.setText(configuration.getSubstitution());
        forceStartBox.setSelected(configuration.isForceStart());
    }

    private void setLabelTexts() {
        enabledBox.setText(new StringResource(context, strings[2]).toString());

        hostLabel.setText(new StringResource(context, strings[1]).toString());
        portLabel.setText(new StringResource(context, strings[3]).toString());
        timeoutLabel.setText(new StringResource(context, strings[7]).toString());

        passwordLabel.setText(new StringResource(context, strings[0]).toString());
        confirmLabel.setText(new StringResource(context, strings[5]).toString());

        substitutionBox.setText(new StringResource(context, strings[6]).toString());

        forceStartBox.setText(new StringResource(context, strings[4]).toString());
    }

    private void buildLayout() {
        // Both controller objects are created only for their effect on the components passed to
        // them and are not kept in fields.
        new DisablingController(enabledBox, button);
        new EnablingController(substitutionBox, new JComponent[]{substitutionField});

        setLayout(new BorderLayout());

        // The form and button panels are placed in the BorderLayout using constraint strings from
        // the table.
        add(buildFormPanel(), strings[10]);
        add(buildButtonPanel(), strings[9]);
    }

    private JPanel buildFormPanel() {
        // MigLayout's column and row constraints, and each component's add constraint, come from
        // the string table. Rows and columns therefore follow those strings together with the
        // order of the add calls.
        JPanel panel = new JPanel(new MigLayout("", strings[14], strings[11]));
        panel.add(enabledBox, strings[17]);
        panel.add(hostLabel);
        panel.add(hostField, strings[16]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[13]);
        panel.add(timeoutLabel);
        panel.add(timeoutSpinner, strings[13]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[16]);
        panel.add(confirmLabel);
        panel.add(confirmField, strings[16]);
        panel.add(substitutionBox, strings[15]);
        panel.add(substitutionField, strings[18]);
        panel.add(forceStartBox, strings[12]);
        return panel;
    }

    private JPanel buildButtonPanel() {
        // Wraps the single action button in a standard button panel and gives it the recommended
        // border.
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{button}, 2);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    // Turns an encoded literal into chars; a single char gets an extra mask.
    private static char[] encode(String s) {
        // toCharArray yields a fresh array, so decode can rewrite it in place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Unmasks the chars with a five-step repeating key.
    private static String decode(char[] chars) {
        // The key depends on the position modulo 5. For example, index 7 gives 7 % 5 = 2 and uses
        // key 51, and index 10 wraps back to key 68. Because XOR is its own inverse, applying the
        // same key again restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * The table is built once when the class is initialised. Members refer to entries only by
     * index (0 to 22 here), so inserting or reordering entries shifts every lookup.
     */
    private static final String[] strings = new String[]{
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
    };

}
