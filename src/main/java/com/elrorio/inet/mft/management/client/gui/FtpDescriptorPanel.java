/*
 * Form that edits an FTP resource descriptor and maps its widgets to and from an
 * FtpResourceDescriptor. The main constructor creates every widget and then calls applyLabels,
 * bindControllers and layoutComponents, in that order. The checkbox controllers tie each optional
 * field to its checkbox. getDescriptor and setDescriptor are the two directions of the mapping:
 * timeout and time-to-live are shown in minutes and stored in milliseconds. isCorrect checks the
 * mandatory fields in a fixed order, reports the first failure in a notification and focuses the
 * field that failed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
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
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FtpDescriptorPanel extends ContextPanel implements ConfigurationItem {

    /**
     * Initial port value. 21 is the standard FTP control port.
     */
    private static final int DEFAULT_PORT = 21;
    /**
     * Converts the minutes shown in the spinners to the milliseconds stored in the descriptor, 60
     * * 1000 = 60000. For example, 5 minutes are stored as 300000.
     */
    private static final long MILLIS_PER_MINUTE = 60L * 1000L;

    /**
     * These constants are either looked up through StringResource as display text or passed as
     * MigLayout constraints and BorderLayout positions.
     */
    private static final String ROW_CONSTRAINTS = xorToString(toCharBuffer(""));
    private static final String CHECKBOX_CONSTRAINTS = xorToString(toCharBuffer(""));
    private static final String FIELD_CONSTRAINTS = xorToString(toCharBuffer(""));
    private static final String PANEL_CONSTRAINTS = xorToString(toCharBuffer(""));
    private static final String SHORT_FIELD_CONSTRAINTS = xorToString(toCharBuffer(""));
    private static final String COLUMN_CONSTRAINTS = xorToString(toCharBuffer(""));
    private static final String LOG_DIR_FIELD_CONSTRAINTS = xorToString(toCharBuffer(""));
    private static final String USERNAME = xorToString(toCharBuffer(""));
    private static final String MINUTES_LABEL = xorToString(toCharBuffer(""));
    private static final String KEY = xorToString(toCharBuffer(""));
    private static final String LOG_DIR = xorToString(toCharBuffer(""));
    private static final String TIMEOUT = xorToString(toCharBuffer(""));
    private static final String PASSWORD = xorToString(toCharBuffer(""));
    private static final String PASSIVE_MODE = xorToString(toCharBuffer(""));
    private static final String TTL = xorToString(toCharBuffer(""));
    private static final String MINUTES = xorToString(toCharBuffer(""));
    private static final String CONNECTION_TYPE = xorToString(toCharBuffer(""));
    private static final String HOST = xorToString(toCharBuffer(""));
    private static final String NAME = xorToString(toCharBuffer(""));
    private static final String PORT = xorToString(toCharBuffer(""));
    private static final String USE_SITE_PASSWORD = xorToString(toCharBuffer(""));
    private static final String MANDATORY_NAME_VALIDATION = xorToString(toCharBuffer(""));
    private static final String MANDATORY_USERNAME_VALIDATION = xorToString(toCharBuffer(""));
    private static final String INVALID_DESCRIPTOR_TITLE = xorToString(toCharBuffer(""));
    private static final String MANDATORY_LOG_DIR_VALIDATION = xorToString(toCharBuffer(""));
    private static final String MANDATORY_HOST_VALIDATION = xorToString(toCharBuffer(""));
    private static final String FTP_CONNECTION_DETAILS_TITLE = xorToString(toCharBuffer(""));
    private static final String LOCAL_FOLDER_DIALOG_TITLE = xorToString(toCharBuffer(""));
    private static final String BROWSE_MNEMONIC = xorToString(toCharBuffer(""));
    private static final String BROWSE = xorToString(toCharBuffer(""));
    private static final String BUTTONS_POSITION = xorToString(toCharBuffer(""));
    private static final String FORM_POSITION = xorToString(toCharBuffer(""));

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel connectionTypeLabel;
    private final JComboBox connectionTypeCombo;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyCombo;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox credentialsCheckBox;
    private final JCheckBox passiveCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton button;
    private final JCheckBox logDirCheckBox;
    private final JTextField logDirField;
    private final JButton browseButton;
    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlUnitLabel;

    // ============================== Constructors ==============================

    public FtpDescriptorPanel(final EventContext context, final String[] keyNames, final boolean editable) {
        super(context);
        int mode = PanelFlags.mode;

        // The descriptor-taking constructor passes false here, so a panel built from an existing
        // descriptor has a read-only name field.
        nameField.setEditable(editable);

        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);

        portLabel = new JLabel();
        // The spinner is limited to 1..65535, the valid TCP port range, and starts at
        // DEFAULT_PORT.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);

        connectionTypeLabel = new JLabel();
        connectionTypeCombo = new JComboBox<String>(FtpResourceDescriptor.ALL_TYPES);
        // Selects the first entry of ALL_TYPES. setSelectedIndex(0) throws
        // IllegalArgumentException if that array is empty.
        connectionTypeCombo.setSelectedIndex(0);

        keyCheckBox = new JCheckBox();
        keyCombo = new JComboBox<String>(keyNames);
        // With no key names both key widgets start disabled. setDescriptor then never selects a
        // key, because it checks keyCheckBox.isEnabled().
        if (keyNames.length == 0) {
            keyCheckBox.setEnabled(false);
            keyCombo.setEnabled(false);
        }

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);

        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);

        credentialsCheckBox = new JCheckBox();
        // Starts unchecked, so a new descriptor by default needs its own username and isCorrect
        // enforces it.
        credentialsCheckBox.setSelected(false);

        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitLabel = new JLabel();

        passiveCheckBox = new JCheckBox();
        passiveCheckBox.setSelected(true);

        // The test-connection action receives this panel itself.
        button = new JButton(new TestConnectionAction(this.context, this));

        logDirCheckBox = new JCheckBox();
        logDirField = new JTextField(10);
        // The mnemonic is the first char of the resolved BROWSE_MNEMONIC resource. charAt(0)
        // throws if that resource resolves to an empty string. The browse action also gets the
        // directory chooser and the log-directory field.
        browseButton = new JButton(
                new BrowseAction(new StringResource(this.context, BROWSE).toString(), new StringResource(this.context, BROWSE_MNEMONIC).toString().charAt(0), createFileChooser(), logDirField));

        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
        ttlUnitLabel = new JLabel();

        // Binds ttlSpinner to ttlCheckBox here, outside bindControllers, after both widgets exist.
        new EnablingController(ttlCheckBox, new JComponent[] { ttlSpinner } );

        // Labels are set before layout. The controllers need every widget already created, which
        // is why these three calls come last.
        applyLabels();
        bindControllers();
        layoutComponents();
        if (mode != 0) {
            AbstractEvent.counter++;
        }
    }

    public FtpDescriptorPanel(final EventContext context, final String[] keyNames, final FtpResourceDescriptor descriptor) {
        // Builds a non-editable panel and then fills it. createFormPanel forces the TTL box on
        // during construction, but setDescriptor runs afterwards, so the descriptor's own TTL
        // presence wins.
        this(context, keyNames, false);
        setDescriptor(descriptor);
    }

    // ============================== Operations ==============================

    public boolean supports(final ResourceDescriptor descriptor) {
        // Accepts only FtpResourceDescriptor instances; null gives false.
        return descriptor instanceof FtpResourceDescriptor;
    }

    public ResourceDescriptor getDescriptor() {
        // Builds a new descriptor on every call. With site credentials checked, username and
        // password become null; an unchecked key, log directory or TTL box also yields null.
        // Timeout and TTL are multiplied by MILLIS_PER_MINUTE, so a TTL of 10 becomes 600000.
        return new FtpResourceDescriptor(
            nameField.getText(),
            hostField.getText(),
            portSpinner.getIntValue(),
            connectionTypeCombo.getSelectedItem().toString(),
            credentialsCheckBox.isSelected() ? null : usernameField.getText(),
            credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
            passiveCheckBox.isSelected(),
            credentialsCheckBox.isSelected(),
            timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
            keyCheckBox.isSelected() ? keyCombo.getSelectedItem().toString() : null,
            logDirCheckBox.isSelected() ? logDirField.getText() : null,
            ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * MILLIS_PER_MINUTE) : null
        );
    }

    public void setDescriptor(final ResourceDescriptor descriptor) {
        // The cast throws ClassCastException for any descriptor that supports() would reject.
        FtpResourceDescriptor d = (FtpResourceDescriptor) descriptor;
        nameField.setText(d.getName());
        hostField.setText(d.getHost());
        portSpinner.setIntValue(d.getPort());
        connectionTypeCombo.setSelectedItem(d.getConnectionType());
        passiveCheckBox.setSelected(d.getPassive());
        // Own credentials are copied in and their fields re-enabled. In the else branch, only the
        // site-credentials box is checked.
        if (!d.getUsingCredentials()) {
            usernameField.setText(d.getUsername());
            passwordField.setText(d.getPassword());
            credentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (PanelFlags.mode != 0) credentialsCheckBox.setSelected(true);
        }
        else {
            credentialsCheckBox.setSelected(true);
        }
        // Integer division truncates, so 90000 ms shows as 1 minute and anything under 60000 ms
        // shows as 0.
        timeoutSpinner.setLongValue(d.getTimeout() / MILLIS_PER_MINUTE);
        // If the key is missing or invalid, the key checkbox is left as it was, not cleared.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(d.getKey())) {
            keyCheckBox.setSelected(true);
            keyCombo.setSelectedItem(d.getKey());
        }

        String logDir = d.getLogDirectory();
        // The log-directory box follows StringTools.isValidString, while the field text is copied
        // as is.
        logDirCheckBox.setSelected(StringTools.isValidString(logDir));
        logDirField.setText(logDir);

        ttlCheckBox.setSelected(d.getTimeToLive() != null);
        // Without a TTL the spinner falls back to 1; a TTL of 1800000 shows as 30.
        ttlSpinner.setLongValue(d.getTimeToLive() != null ? (d.getTimeToLive() / MILLIS_PER_MINUTE) : 1);
        // Revalidates so the layout reflects the changed values and enabled states.
        this.revalidate();
    }

    /**
     * Checks run in order: name, host, username (only when site credentials are off), then log
     * directory (only when its box is checked). The first VerificationException stops the checks.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, MANDATORY_NAME_VALIDATION);
            ComponentVerifier.notEmpty(hostField, MANDATORY_HOST_VALIDATION);
            if (!credentialsCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, MANDATORY_USERNAME_VALIDATION);
            }
            if (logDirCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirField, MANDATORY_LOG_DIR_VALIDATION);
            }
        }
        catch (VerificationException e) {
            // The exception carries both the message and the failing component, so the user sees
            // the first problem and focus moves to that field.
            new Notification(this.context, INVALID_DESCRIPTOR_TITLE, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the raw constant, not a StringResource lookup as the labels use.
        return FTP_CONNECTION_DETAILS_TITLE;
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, LOCAL_FOLDER_DIALOG_TITLE).toString());
        // Only directories can be picked, because the chooser fills the log-directory field.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }
    // ============================== Helper Methods ==============================

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, NAME).toString());
        hostLabel.setText(new StringResource(context, HOST).toString());
        portLabel.setText(new StringResource(context, PORT).toString());
        connectionTypeLabel.setText(new StringResource(context, CONNECTION_TYPE).toString());
        usernameLabel.setText(new StringResource(context, USERNAME).toString());
        passwordLabel.setText(new StringResource(context, PASSWORD).toString());
        timeoutLabel.setText(new StringResource(context, TIMEOUT).toString());
        timeoutUnitLabel.setText(new StringResource(context, MINUTES_LABEL).toString());
        credentialsCheckBox.setText(new StringResource(context, USE_SITE_PASSWORD).toString());
        keyCheckBox.setText(new StringResource(context, KEY).toString());
        passiveCheckBox.setText(new StringResource(context, PASSIVE_MODE).toString());
        logDirCheckBox.setText(new StringResource(context, LOG_DIR).toString());
        ttlCheckBox.setText(new StringResource(context, TTL).toString());
        ttlUnitLabel.setText(new StringResource(context, MINUTES).toString());
    }

    private void bindControllers() {
        // Credentials use a DisablingController while key and log directory use
        // EnablingController. This matches getDescriptor, which ignores username and password when
        // the credentials box is checked but ignores key and log directory when their boxes are
        // unchecked.
        new DisablingController(credentialsCheckBox, new JComponent[] { usernameField, passwordField });
        new EnablingController(keyCheckBox, new JComponent[] { keyCombo });
        new EnablingController(logDirCheckBox, new JComponent[] { logDirField, browseButton });
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The form sits in a scroll pane at FORM_POSITION, with the button row at
        // BUTTONS_POSITION.
        add(new JScrollPane(createFormPanel()), FORM_POSITION);
        add(createButtonPanel(), BUTTONS_POSITION);
    }

    private JPanel createFormPanel() {
        // Widgets are added in label-then-field pairs; ROW_CONSTRAINTS and COLUMN_CONSTRAINTS
        // decide how MigLayout arranges them into rows.
        JPanel panel = new JPanel(new MigLayout("", COLUMN_CONSTRAINTS, ROW_CONSTRAINTS));
        panel.add(nameLabel);
        panel.add(nameField, FIELD_CONSTRAINTS);
        panel.add(hostLabel);
        panel.add(hostField, FIELD_CONSTRAINTS);
        panel.add(portLabel);
        panel.add(portSpinner, SHORT_FIELD_CONSTRAINTS);
        panel.add(connectionTypeLabel);
        panel.add(connectionTypeCombo, SHORT_FIELD_CONSTRAINTS);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[] { timeoutSpinner, timeoutUnitLabel }), PANEL_CONSTRAINTS);
        panel.add(usernameLabel);
        panel.add(usernameField, FIELD_CONSTRAINTS);
        panel.add(passwordLabel);
        panel.add(passwordField, FIELD_CONSTRAINTS);
        panel.add(keyCheckBox);
        panel.add(keyCombo, SHORT_FIELD_CONSTRAINTS);
        // Turns TTL on by default for a new form. setDescriptor may later reset it.
        ttlCheckBox.setSelected(true);
        panel.add(ttlCheckBox);
        panel.add(UITools.createPanel(new JComponent[] { ttlSpinner, ttlUnitLabel }), PANEL_CONSTRAINTS);
        panel.add(logDirCheckBox);
        panel.add(logDirField, LOG_DIR_FIELD_CONSTRAINTS);
        panel.add(browseButton, PANEL_CONSTRAINTS);
        panel.add(credentialsCheckBox, CHECKBOX_CONSTRAINTS);
        panel.add(passiveCheckBox, CHECKBOX_CONSTRAINTS);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel p = UITools.createButtonsPanel(new JButton[] { button }, 2);
        // Adds a 12-pixel empty gap above the button row.
        p.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return p;
    }

    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Single-character input gets an extra XOR before the positional keys are applied.
            chars[0] ^= 0x49;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        // Each char is XORed with a key picked by index modulo 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 98;
                case 1 -> 125;
                case 2 -> 103;
                case 3 -> 115;
                default -> 73;
            };
        }
        return new String(chars).intern();
    }
}
