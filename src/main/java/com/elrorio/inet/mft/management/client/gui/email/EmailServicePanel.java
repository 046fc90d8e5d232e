/*
 * A Swing panel for editing the mail service settings: the mail server's host, port, connection
 * type and credentials, optional PGP encryption and signing keys, the sender, a debug file, and
 * options for ad hoc transfer links with an expiry range. The constructor builds every control,
 * lays them out and labels them, then fills them from a configuration. getConfiguration reads the
 * controls back into a new configuration, and validateInputs checks it first. Enabler bindings tie
 * dependent controls to their checkboxes. LinkSpinnerChangeListener calls back through
 * refreshLinkSpinners so the expiry spinners stay consistent with each other.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.KeystoreSettings;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class EmailServicePanel
extends ContextPanel {

    /**
     * Positional table of resource keys and MigLayout constraint strings; every use elsewhere
     * refers to an entry by index, so reordering entries changes which label or constraint a
     * control gets.
     */
    private final static String[] textKeys = {
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    /**
     * Assigned in the static block at the end of the class, which runs before any instance creates
     * connectionTypeCombo from it.
     */
    private final static String[] connectionTypes;

    /**
     * Declared above browseButton on purpose: instance fields initialise in declaration order, and
     * createFileChooser, run from browseButton's initialiser, already reads r.
     */
    private final Resources r = new Resources(getClass().getName() + textKeys[26]);

    private final JCheckBox enabledCheckBox = new JCheckBox();

    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField(30);

    private final JLabel portLabel = new JLabel();
    /**
     * Port values are limited to 1 through 0xFFFF (65535), with 25 passed as the default.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 0xFFFFL, 25);

    private final JLabel connectionTypeLabel = new JLabel();
    private final JComboBox connectionTypeCombo = new JComboBox(connectionTypes);

    private final JLabel usernameLabel = new JLabel();
    private final JTextField usernameField = new JTextField(30);

    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(30);

    private final JCheckBox encryptionCheckBox = new JCheckBox();
    /**
     * Field initialisers run after super(context), so the keystore lookups inside these factories
     * can already use the inherited context.
     */
    private final JComboBox encryptionKeyCombo = createEncryptionKeyCombo();

    private final JCheckBox signingCheckBox = new JCheckBox();
    private final JComboBox signingKeyCombo = createSigningKeyCombo();

    private final JLabel senderLabel = new MarkedLabel();
    private final JTextField senderField = new JTextField(30);

    private final JLabel debugFileLabel = new JLabel();
    private final JTextField debugFileField = new JTextField(30);

    private final JButton browseButton = new JButton(new BrowseAction(createFileChooser(), debugFileField));

    private final JCheckBox adHocCheckBox = new JCheckBox();
    private final JCheckBox passwordProtectionCheckBox = new JCheckBox();

    private final JLabel linkExpiresLabel = new JLabel();

    /**
     * The three expiry spinners share their first three arguments. adjustLinkSpinners later
     * narrows the maxima of the lower-bound and step spinners to fit the current values.
     */
    private final IntegerSpinner lowerBoundSpinner = new IntegerSpinner(1L, 90L, 1L, 5L);
    private final JLabel lowerBoundLabel = new JLabel();

    private final IntegerSpinner upperBoundSpinner = new IntegerSpinner(1L, 90L, 1L, 90L);
    private final JLabel upperBoundLabel = new JLabel();

    private final IntegerSpinner stepSpinner = new IntegerSpinner(1L, 90L, 1L, 5L);
    private final JLabel stepLabel = new JLabel();

    public EmailServicePanel(EventContext context, EmailServiceConfiguration configuration)
    throws Throwable {
        super(context);

        boolean debugEnabled = BindingDialogPresenter.debug;
        // Layout must come first so that setConfiguration writes into controls that are already
        // bound and labelled.
        buildLayout();
        setConfiguration(configuration);
        if (debugEnabled) {
            AbstractEvent.counter++;
        }
    }

    public EmailServiceConfiguration getConfiguration() {
        // Builds a fresh snapshot on each call. An unticked encryption or signing checkbox yields
        // an empty alias whatever the combo shows, and the password's char array becomes a String
        // here.
        return new EmailServiceConfiguration(
            hostField.getText(),
            portSpinner.getIntValue(),
            (String) connectionTypeCombo.getSelectedItem(),
            usernameField.getText(),
            new String(passwordField.getPassword()),
            encryptionCheckBox.isSelected() ? (String) encryptionKeyCombo.getSelectedItem() : "",
            signingCheckBox.isSelected() ? (String) signingKeyCombo.getSelectedItem() : "",
            senderField.getText(),
            debugFileField.getText(),
            adHocCheckBox.isSelected(),
            passwordProtectionCheckBox.isSelected(),
            enabledCheckBox.isSelected(),
            new LinkExpiresRange(
                lowerBoundSpinner.getIntValue(),
                upperBoundSpinner.getIntValue(),
                stepSpinner.getIntValue()
            )
        );
    }

    /**
     * The host is checked before the sender, so only the first failure is reported. With the
     * service disabled nothing is checked and the method returns true.
     */
    public boolean validateInputs() {
        try {
            if (enabledCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(hostField, r.getString(textKeys[29]));
                ComponentVerifier.notEmpty(senderField, r.getString(textKeys[27]));
            }
            return true;
        } catch (VerificationException e) {
            JOptionPane.showMessageDialog(this,
                                          e.getMessage(),
                                          r.getString(textKeys[28]),
                                          JOptionPane.ERROR_MESSAGE);
            // Moves focus to the component named by the exception so the user lands on the field
            // to correct.
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Uses the accessible name set in applyLabels as display text, and falls back to the default
     * Object text while that name is null or empty.
     */
    public String toString() {
        String text = getAccessibleContext().getAccessibleName();
        if (text != null && text.length() > 0) {
            return text;
        }
        return super.toString();
    }

    private JComboBox createEncryptionKeyCombo()
    throws Throwable {
        KeystoreSettings settings = KeystoreSettings.load(context);
        // Arrays.asList returns a fixed-size list, so it is copied into a LinkedList before
        // addAll. Public aliases come first, then secret aliases, and an alias present in both
        // lists appears twice.
        List keyList = new LinkedList(Arrays.asList(settings.getPgpKeystore().getPublicAliases()));
        keyList.addAll(Arrays.asList(settings.getPgpKeystore().getSecretAliases()));

        return new JComboBox(keyList.toArray());
    }

    private JComboBox createSigningKeyCombo()
    throws Throwable {
        KeystoreSettings settings = KeystoreSettings.load(context);
        // Only secret-key aliases are offered for signing. Each factory loads KeystoreSettings
        // separately, and any load failure propagates out of the constructor as a Throwable.
        return new JComboBox(settings.getPgpKeystore().getSecretAliases());
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(r.getString(textKeys[25]));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        return fileChooser;
    }

    private void applyLabels() {
        // This accessible name is also what toString returns for the panel.
        getAccessibleContext().setAccessibleName(r.getString(textKeys[8]));

        enabledCheckBox.setText(r.getString(textKeys[12]));

        hostLabel.setText(r.getString(textKeys[19]));
        portLabel.setText(r.getString(textKeys[11]));
        connectionTypeLabel.setText(r.getString(textKeys[15]));
        usernameLabel.setText(r.getString(textKeys[9]));
        passwordLabel.setText(r.getString(textKeys[14]));

        encryptionCheckBox.setText(r.getString(textKeys[23]));
        signingCheckBox.setText(r.getString(textKeys[10]));

        senderLabel.setText(r.getString(textKeys[7]));
        debugFileLabel.setText(r.getString(textKeys[24]));
        browseButton.setText(r.getString(textKeys[18]));
        // The mnemonic comes from its own resource entry as a single character, separate from the
        // button text.
        browseButton.setMnemonic(r.getChar(textKeys[6]));

        adHocCheckBox.setText(r.getString(textKeys[22]));
        passwordProtectionCheckBox.setText(r.getString(textKeys[16]));

        linkExpiresLabel.setText(r.getString(textKeys[21]));
        lowerBoundLabel.setText(r.getString(textKeys[20]));
        upperBoundLabel.setText(r.getString(textKeys[13]));
        stepLabel.setText(r.getString(textKeys[17]));

        // Pairing each label with its control lets the label's mnemonic and assistive technology
        // reach that control.
        hostLabel.setLabelFor(hostField);
        portLabel.setLabelFor(portSpinner);
        connectionTypeLabel.setLabelFor(connectionTypeCombo);
        usernameLabel.setLabelFor(usernameField);
        passwordLabel.setLabelFor(passwordField);
        senderLabel.setLabelFor(senderField);
        debugFileLabel.setLabelFor(debugFileField);
        lowerBoundLabel.setLabelFor(lowerBoundSpinner);
        upperBoundLabel.setLabelFor(upperBoundSpinner);
        stepLabel.setLabelFor(stepSpinner);
    }

    private void buildLayout() {
        // With no keys in the keystore, the checkbox is disabled here so the user cannot pick an
        // empty combo.
        if (encryptionKeyCombo.getModel().getSize() == 0) {
            encryptionCheckBox.setEnabled(false);
        }

        if (signingKeyCombo.getModel().getSize() == 0) {
            signingCheckBox.setEnabled(false);
        }

        setLayout(new MigLayout(textKeys[5], textKeys[36]));

        add(enabledCheckBox);
        add(createMailPanel());
        add(createLinkPanel());

        // Labels are applied after the sub-panels exist. adjustLinkSpinners then fixes the spinner
        // maxima from the initial values before any configuration is loaded.
        applyLabels();
        adjustLinkSpinners();
}

    private JPanel createMailPanel() {
        JPanel panel = new JPanel(new MigLayout(textKeys[5], textKeys[34]));
        panel.setBorder(BorderFactory.createTitledBorder(r.getString(textKeys[30])));

        panel.add(hostLabel);
        panel.add(hostField);

        panel.add(portLabel);
        panel.add(portSpinner);
        
        panel.add(connectionTypeLabel);
        panel.add(connectionTypeCombo);

        panel.add(usernameLabel);
        // The constraint strings passed to add here and below are further textKeys entries that
        // control how MigLayout places each control.
        panel.add(usernameField, textKeys[31]);

        panel.add(passwordLabel);
        panel.add(passwordField, textKeys[33]);

        panel.add(senderLabel);
        panel.add(senderField, textKeys[33]);

        panel.add(encryptionCheckBox, textKeys[35]);
        panel.add(encryptionKeyCombo);

        panel.add(signingCheckBox, textKeys[35]);
        panel.add(signingKeyCombo);

        panel.add(debugFileLabel);
        panel.add(debugFileField, textKeys[32]);
        panel.add(browseButton);

        // Each key combo follows its checkbox. Every mail control, including both checkboxes and
        // the browse button, follows the main enabled checkbox.
        Enabler.bind(encryptionCheckBox, encryptionKeyCombo);
        Enabler.bind(signingCheckBox, signingKeyCombo);

        Enabler.bind(enabledCheckBox, 
                     hostField,
                     portSpinner,
                     connectionTypeCombo,
                     usernameField,
                     passwordField,
                     encryptionCheckBox,
                     signingCheckBox,
                     senderField,
                     debugFileField,
                     browseButton);

        return panel;
    }

    private JPanel createLinkPanel() {
        JPanel panel = new JPanel(new MigLayout(textKeys[5], textKeys[1]));
        panel.setBorder(BorderFactory.createTitledBorder(r.getString(textKeys[0])));

        panel.add(adHocCheckBox);
        panel.add(passwordProtectionCheckBox);

        panel.add(linkExpiresLabel, textKeys[4]);
        panel.add(lowerBoundSpinner, textKeys[2]);
        panel.add(lowerBoundLabel);

        panel.add(upperBoundSpinner, textKeys[3]);
        panel.add(upperBoundLabel);

        panel.add(stepSpinner, textKeys[3]);
        panel.add(stepLabel);

        // The ad hoc checkbox governs password protection and all expiry controls, and is itself
        // governed by the service's enabled checkbox, which makes the dependency two levels deep.
        Enabler.bind(adHocCheckBox,
                     passwordProtectionCheckBox,
                     linkExpiresLabel,
                     lowerBoundSpinner,
                     upperBoundSpinner,
                     stepSpinner);

        Enabler.bind(enabledCheckBox, adHocCheckBox);

        // Only the lower- and upper-bound spinners are watched. A change to the step alone does
        // not trigger adjustLinkSpinners.
        LinkSpinnerChangeListener changeListener = new LinkSpinnerChangeListener(this);
        lowerBoundSpinner.addChangeListener(changeListener);
        upperBoundSpinner.addChangeListener(changeListener);

        return panel;
    }

    // Keeps the lower bound within the upper bound and the step within the range between them.
    private void adjustLinkSpinners() {
        int lowerBound = lowerBoundSpinner.getIntValue();
        int upperBound = upperBoundSpinner.getIntValue();
        int step = stepSpinner.getIntValue();

        // Only the lower bound is ever moved. For example, lower 30 and upper 20 becomes lower 20
        // with a maximum of 20, and the upper bound is left unchanged.
        lowerBoundSpinner.setMaxValue(upperBound);
        if (lowerBound > upperBound) {
            lowerBoundSpinner.setIntValue(upperBound);
            lowerBound = upperBound;
        }

        // With lower 10, upper 12 and step 5, stepLimit is 2 and the step drops to 2. With lower
        // equal to upper the limit is 1 rather than 0, so the step spinner keeps a positive
        // maximum.
        int stepLimit = upperBound != lowerBound ? upperBound - lowerBound : 1;
        stepSpinner.setMaxValue(stepLimit);
        if (step > stepLimit) {
            stepSpinner.setIntValue(stepLimit);
        }
    }

    private void setConfiguration(EmailServiceConfiguration emailServiceConfiguration) {
        enabledCheckBox.setSelected(emailServiceConfiguration.isEnabled());

        hostField.setText(emailServiceConfiguration.getHost());
        portSpinner.setIntValue(emailServiceConfiguration.getPort());
        connectionTypeCombo.setSelectedItem(emailServiceConfiguration.getConnectionType());
        usernameField.setText(emailServiceConfiguration.getUsername());
        passwordField.setText(emailServiceConfiguration.getPassword());

        String encryptionKeyAlias = emailServiceConfiguration.getEncryptionKeyAlias();
        // An alias is applied only when the combo has entries. A non-editable JComboBox ignores
        // setSelectedItem for an item not in its list, so an unknown alias leaves the first key
        // selected.
        if (encryptionKeyCombo.getModel().getSize() > 0) {
            encryptionKeyCombo.setSelectedItem(encryptionKeyAlias);
            // The checkbox is ticked only for an alias StringTools accepts; otherwise it keeps its
            // unticked initial state.
            if (StringTools.isValidString(encryptionKeyAlias)) {
                encryptionCheckBox.setSelected(true);
            }
        }

        String signingKeyAlias = emailServiceConfiguration.getSigningKeyAlias();
        if (signingKeyCombo.getModel().getSize() > 0) {
            signingKeyCombo.setSelectedItem(signingKeyAlias);
            if (StringTools.isValidString(signingKeyAlias)) {
                signingCheckBox.setSelected(true);
            }
        }

        senderField.setText(emailServiceConfiguration.getSender());
        debugFileField.setText(emailServiceConfiguration.getDebugFile());

        adHocCheckBox.setSelected(emailServiceConfiguration.isEnableAdHocTransfer());
        passwordProtectionCheckBox.setSelected(emailServiceConfiguration.isEnablePasswordProtection());

        LinkExpiresRange range = emailServiceConfiguration.getLinkExpiresRange();
        // A missing range leaves the spinners at their constructed defaults.
        if (range != null) {
            lowerBoundSpinner.setIntValue(range.getLowerBound());
            upperBoundSpinner.setIntValue(range.getUpperBound());
            stepSpinner.setIntValue(range.getStep());
        }
    }

    /**
     * Package-level static entry point that lets LinkSpinnerChangeListener reach the private
     * adjustLinkSpinners.
     */
    static void refreshLinkSpinners(EmailServicePanel emailServicePanel) {
        emailServicePanel.adjustLinkSpinners();
    }

    static {
        connectionTypes = new String[]{
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
        };
    }

    /**
     * Only a one-character string gets an extra XOR with 36 here. Longer strings pass through
     * unchanged to decodeXor.
     */
    private static char[] toXorChars(String entity) {
        char[] entities = entity.toCharArray();
        if (entities.length == 1) {
            entities[0] = (char)(entities[0] ^ 36);
        }
        return entities;
    }

    // Decodes an obfuscated string literal with a repeating five-value XOR mask.
    private static String decodeXor(char[] entities) {

        // The mask depends on i % 5, so positions 0, 5, 10 and so on share a mask. The array is
        // modified in place.
        for (int i = 0, ilength = entities.length; i < ilength; i++) {
            int mask;

            switch(i % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 36;
            }
            entities[i] = (char)(entities[i] ^ mask);
        }
        // Interning makes equal results share one String instance.
        return new String(entities).intern();
    }
}
