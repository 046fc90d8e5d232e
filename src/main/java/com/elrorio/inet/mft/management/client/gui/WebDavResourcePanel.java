/*
 * Form for creating or editing a WebDAV resource, covering name, host, port, path, domain,
 * optional explicit username and password, SSL, and an optional log directory. setDescriptor
 * copies a WebDavResourceDescriptor into the controls, and getDescriptor builds a new descriptor
 * from the current control state. isCorrect checks the required fields in a fixed order and
 * reports the first failure. Two controllers link the credentials checkbox to the username and
 * password fields, and the log checkbox to the log directory field and its browse button. All
 * labels, messages and layout constraints come from decodedStrings, a static table decoded once
 * during class initialisation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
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
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebDavResourcePanel extends ContextPanel implements ConfigurationItem {

    private static final int DEFAULT_PORT = 80;

    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox useSslCheckBox;
    private final JCheckBox useCredentialsCheckBox;
    private final JButton confirmButton;
    private final JCheckBox logCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseLogButton;

    /**
     * Holds 28 entries, indexed 0 to 27. It is fully built during class initialisation, before any
     * constructor reads it, for example indexes 14 and 15 for the browse button.
     */
    private static final String[] decodedStrings = {
        decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
        decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
        decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
        decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
        decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars("")),
        decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars(""))
    };

    public WebDavResourcePanel(EventContext context, boolean allowRename) {
        super(context);
        nameLabel = new MarkedLabel();
        nameField = new JTextField(20);
        // The name can be edited only when allowRename is true; the descriptor constructor passes
        // false.
        nameField.setEditable(allowRename);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        // The port range is 1 to 65535 and the spinner starts at 80.
        portSpinner = new PortSpinner(1L, 65535L, 80);
        pathLabel = new JLabel();
        pathField = new JTextField(20);
        domainLabel = new JLabel();
        domainField = new JTextField(20);
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        useSslCheckBox = new JCheckBox();
        useSslCheckBox.setSelected(false);
        useCredentialsCheckBox = new JCheckBox();
        useCredentialsCheckBox.setSelected(false);
        // The connect action receives this panel.
        confirmButton = new JButton(new WebDavConnectAction(this.context, this));
        logCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The mnemonic is the first character of the resolved resource string. The chooser accepts
        // directories only, and the chosen path goes into logDirectoryField.
        browseLogButton = new JButton(new BrowseAction(new StringResource(this.context, decodedStrings[14]).toString(),
            new StringResource(this.context, decodedStrings[15]).toString().charAt(0), createFileChooser(), logDirectoryField));
        // Labels and controllers are set up before layout, once every component field has been
        // assigned.
        initLabels();
        initControllers();
        layoutComponents();
    }

    public WebDavResourcePanel(EventContext context, WebDavResourceDescriptor descriptor) {
        // Delegates with allowRename false, so an existing resource's name stays read-only, and
        // then fills the controls.
        this(context, false);
        setDescriptor(descriptor);
    }

    public boolean supports(ResourceDescriptor resourceDescriptor) {
        return resourceDescriptor instanceof WebDavResourceDescriptor;
    }

    public ResourceDescriptor getDescriptor() {
        // When useCredentialsCheckBox is selected, username and password are passed as null. The
        // password char array is converted to a String here. The log directory is null unless
        // logCheckBox is selected.
        return new WebDavResourceDescriptor(nameField.getText(), hostField.getText(),
            portSpinner.getIntValue(), getTrimmedPath(), domainField.getText(),
            useCredentialsCheckBox.isSelected() ? null : usernameField.getText(),
            useCredentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
            useSslCheckBox.isSelected(), useCredentialsCheckBox.isSelected(),
            logCheckBox.isSelected() ? logDirectoryField.getText() : null);
    }

    public void setDescriptor(ResourceDescriptor resourceDescriptor) {
        // Throws ClassCastException for anything other than a WebDavResourceDescriptor; supports
        // reports which descriptors fit.
        WebDavResourceDescriptor webDavResourceDescriptor = (WebDavResourceDescriptor)resourceDescriptor;
        nameField.setText(webDavResourceDescriptor.getName());
        hostField.setText(webDavResourceDescriptor.getHost());
        portSpinner.setIntValue(webDavResourceDescriptor.getPort());
        pathField.setText(webDavResourceDescriptor.getPath());
        domainField.setText(webDavResourceDescriptor.getDomain());
        // Explicit credentials are copied and their fields re-enabled only when the descriptor
        // does not use credentials. Otherwise the checkbox is selected, and the username and
        // password fields keep their previous text and enabled state.
        if (!webDavResourceDescriptor.getUsingCredentials()) {
            usernameField.setText(webDavResourceDescriptor.getUsername());
            passwordField.setText(webDavResourceDescriptor.getPassword());
            useCredentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
        } else {
            useCredentialsCheckBox.setSelected(true);
        }
        useSslCheckBox.setSelected(webDavResourceDescriptor.getUseSsl());
        String logDirectory = webDavResourceDescriptor.getLogDirectory();
        // Logging is switched on exactly when StringTools.isValidString accepts the stored
        // directory; the text is copied either way.
        logCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        // Called after updating the controls, so the layout picks up the new contents.
        revalidate();
    }

    public boolean isCorrect() {
        try {
                // Checks run in order: name, host, then username only without the credentials
                // option, then log directory only with logging. For example, with credentials
                // selected and logging off, only name and host are checked.
                ComponentVerifier.notEmpty(nameField, decodedStrings[12]);
            ComponentVerifier.notEmpty(hostField, decodedStrings[13]);
            if (!useCredentialsCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, decodedStrings[9]);
            }
            if (logCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirectoryField, decodedStrings[11]);
            }
            return true;
        } catch (VerificationException e) {
            // Only the first failing check is reported; its component then requests focus, and the
            // method returns false.
            new Notification(context, decodedStrings[10], e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    @Override
    public String toString() {
        return decodedStrings[8];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, decodedStrings[7]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, decodedStrings[21]).toString());
        hostLabel.setText(new StringResource(context, decodedStrings[20]).toString());
        portLabel.setText(new StringResource(context, decodedStrings[22]).toString());
        pathLabel.setText(new StringResource(context, decodedStrings[23]).toString());
        domainLabel.setText(new StringResource(context, decodedStrings[26]).toString());
        usernameLabel.setText(new StringResource(context, decodedStrings[18]).toString());
        passwordLabel.setText(new StringResource(context, decodedStrings[19]).toString());
        useSslCheckBox.setText(new StringResource(context, decodedStrings[24]).toString());
        useCredentialsCheckBox.setText(new StringResource(context, decodedStrings[27]).toString());
        logCheckBox.setText(new StringResource(context, decodedStrings[25]).toString());
    }

    private void initControllers() {
        // The controllers are constructed only for their effect on the given components; no
        // reference to them is kept here.
        new DisablingController(useCredentialsCheckBox, new JComponent[] {usernameField, passwordField});
        new EnablingController(logCheckBox, new JComponent[] {logDirectoryField, browseLogButton});
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The fields panel is wrapped in a scroll pane, so a small window can still reach every
        // row.
        add(new JScrollPane(createFieldsPanel()), decodedStrings[17]);
        add(createButtonPanel(), decodedStrings[16]);
    }

    private JPanel createFieldsPanel() {
        // Column and row constraints come from decodedStrings; the same constraint strings are
        // reused for several rows below.
        JPanel fieldsPanel = new JPanel(new MigLayout("", decodedStrings[2], decodedStrings[5]));

        fieldsPanel.add(nameLabel);
        fieldsPanel.add(nameField, decodedStrings[6]);

        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, decodedStrings[6]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, decodedStrings[0]);
        fieldsPanel.add(pathLabel);
        fieldsPanel.add(pathField, decodedStrings[6]);
        fieldsPanel.add(domainLabel);
        fieldsPanel.add(domainField, decodedStrings[6]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, decodedStrings[6]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, decodedStrings[6]);

        // The log checkbox, log directory field and browse button go on one row, placed after the
        // credential fields.
        fieldsPanel.add(logCheckBox);
        fieldsPanel.add(logDirectoryField, decodedStrings[4]);
        fieldsPanel.add(browseLogButton, decodedStrings[0]);

        fieldsPanel.add(useSslCheckBox, decodedStrings[3]);
        fieldsPanel.add(useCredentialsCheckBox, decodedStrings[1]);
        return fieldsPanel;
    }

    private JPanel createButtonPanel() {
        JButton[] buttons = {confirmButton};
        // The button row holds only the connect button and has 12 pixels of empty space above it,
        // as in the other panels.
        JPanel buttonPanel = UITools.createButtonsPanel(buttons, 2);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    private String getTrimmedPath() {
        // Supplies the path passed to the WebDavResourceDescriptor built by getDescriptor, taken
        // from the path field.
        String path = pathField.getText();
        while (path.startsWith("")) {
            path = path.substring(1, path.length());
        }
        return path;
    }

    // Decodes the encoded string constants of this class
    private static char[] stringToChars(String s) {
        // A one-character input gets XOR 0x35 here and then 76 at position 0 in decodeChars, a
        // combined mask of 121.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x35;
        return chars;
    }

    private static String decodeChars(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            // The key cycles through 76, 67, 101, 38 and 53 by i % 5; for example, position 3
            // gives key 38. The decoded text is interned.
            array[i] ^= (i % 5 == 0) ? 76 :
                    (i % 5 == 1) ? 67 :
                            (i % 5 == 2) ? 101 :
                                    (i % 5 == 3) ? 38 :
                                            53;
        }
        return new String(array).intern();
    }
}
