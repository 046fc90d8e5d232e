/*
 * Panel for choosing where, and in which format, to export a certificate and a public key; each
 * section has a checkbox, a path field with a browse button that opens a files-only chooser, and a
 * group of format radio buttons. The constructor creates every component, sets its text and then
 * lays the sections out, the certificate section only when certificateEnabled is true. isCorrect
 * checks the chosen paths and shows a notification on failure, while the two create methods turn
 * the current selections into exporter objects and return null for a section whose checkbox is
 * clear. Fixed texts come from the statically initialized strings and from labels4, most of them
 * resolved through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class KeyExportPanel2 extends ServicePanel2 {

    private static final String dialogTitle;
    private static final String dialogMessage;
    private static final String certificateCheckBoxText;
    private static final String certificateFormatText;
    private static final String certificateChooserTitle;
    private static final String certificateBrowseText;
    private static final String publicKeyCheckBoxText;
    private static final String publicKeyFormatText;
    private static final String publicKeyChooserTitle;
    private static final String publicKeyBrowseText;
    private static final String errorTitle;
    private static final String certificatePathMessage;
    private static final String publicKeyPathMessage;
    private static final String distinctPathsMessage;
    /**
     * Width in columns shared by both path fields.
     */
    private static final int textFieldColumns = 20;

    static {
        dialogTitle = decodeString(decodeChars(""));
        dialogMessage = decodeString(decodeChars(""));
        certificateCheckBoxText = decodeString(decodeChars(""));
        certificateFormatText = decodeString(decodeChars(""));
        certificateChooserTitle = decodeString(decodeChars(""));
        certificateBrowseText = decodeString(decodeChars(""));
        publicKeyCheckBoxText = decodeString(decodeChars(""));
        publicKeyFormatText = decodeString(decodeChars(""));
        publicKeyChooserTitle = decodeString(decodeChars(""));
        publicKeyBrowseText = decodeString(decodeChars(""));
        errorTitle = decodeString(decodeChars(""));
        certificatePathMessage = decodeString(decodeChars(""));
        publicKeyPathMessage = decodeString(decodeChars(""));
        distinctPathsMessage = decodeString(decodeChars(""));
    }

    /**
     * When false the certificate components are still created but never added to the panel, and
     * the checkbox keeps its default unselected state, so createCertificateExporter returns null.
     */
    private final boolean certificateEnabled;

    private final JCheckBox certificateCheckBox;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawCertificateRadio;
    private final JRadioButton pemCertificateRadio;
    private final JRadioButton otherCertificateRadio;
    private final JRadioButton jceCertificateRadio;
    
    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509PublicKeyRadio;
    private final JRadioButton pemPublicKeyRadio;
    private final JRadioButton puttyPublicKeyRadio;
    private final JRadioButton sshPublicKeyRadio;

    public KeyExportPanel2(EventContext eventContext, boolean certificateEnabled) {
        super(eventContext, new StandardPanel());
        boolean active = ModeFlags.active;
        this.certificateEnabled = certificateEnabled;
        this.certificateCheckBox = new JCheckBox();
        this.certificatePathField = new JTextField(textFieldColumns);
        // Each BrowseAction gets its own chooser and the path field of its own section.
        this.certificateBrowseButton = new JButton(
                new BrowseAction(new StringResource(this.context, certificateBrowseText).toString(), '\0', createCertificateChooser(),
                        this.certificatePathField));
        this.certificateFormatLabel = new JLabel();
        this.rawCertificateRadio = new JRadioButton();
        this.pemCertificateRadio = new JRadioButton();
        this.otherCertificateRadio = new JRadioButton();
        this.jceCertificateRadio = new JRadioButton();
        this.publicKeyCheckBox = new JCheckBox();
        this.publicKeyPathField = new JTextField(textFieldColumns);
        this.publicKeyBrowseButton = new JButton(
                new BrowseAction(new StringResource(this.context, publicKeyBrowseText).toString(), '\0', createPublicKeyChooser(),
                        this.publicKeyPathField));
        this.publicKeyFormatLabel = new JLabel();
        this.x509PublicKeyRadio = new JRadioButton();
        this.pemPublicKeyRadio = new JRadioButton();
        this.puttyPublicKeyRadio = new JRadioButton();
        this.sshPublicKeyRadio = new JRadioButton();
        // Texts are set on the freshly created components before layoutComponents adds them to the
        // panel.
        initTexts();
        layoutComponents();
        if (AbstractEvent.a != 0) {
            ModeFlags.active = !active;
        }
    }

    /**
     * Returns the field text even when the section's checkbox is clear or the section is not
     * shown.
     */
    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    public CertificateExporter createCertificateExporter() {
        // null tells the caller that no certificate export was requested.
        if (!certificateCheckBox.isSelected()) {
            return null;
        }
        File file = new File(certificatePathField.getText());
        // Raw and PEM map to their file types; the JCE radio uses the JCECertificateFile
        // constructor with labels4 entries 8, 10 and 11, and the fall-through, reached when the
        // other radio is selected, uses entries 9 and 11.
        if (rawCertificateRadio.isSelected())
            return new RawCertificateFile(file);
        else if (pemCertificateRadio.isSelected())
            return new PEMCertificateFile(file);
        else if (jceCertificateRadio.isSelected())
            return new JCECertificateFile(labels4[8], labels4[10], file, labels4[11]);
        return new JCECertificateFile(labels4[9], file, labels4[11]);
    }

    public PublicKeyExporter createPublicKeyExporter(String algorithm, PrivateKey privateKey) {
        if (!publicKeyCheckBox.isSelected()) {
            return null;
        }
        File file = new File(publicKeyPathField.getText());
        if (x509PublicKeyRadio.isSelected())
            return new X509PublicKeyFile(file);
        else if (pemPublicKeyRadio.isSelected())
            return new PEMPublicKeyFile(file);
        else if (puttyPublicKeyRadio.isSelected())
            return new PuttyPublicKeyFile(file);
        else if (sshPublicKeyRadio.isSelected())
            return new SshPublicKeyFile(file);
        // Reached only when none of the four radios is selected, although layoutComponents selects
        // the X.509 one at start.
        throw new IllegalStateException(labels4[0]);
    }

    /**
     * Checks stop at the first failure: an empty certificate path is reported before an empty
     * public-key path, and the distinct-path check runs only when both sections are checked.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(certificatePathField, certificatePathMessage);
            }
            if (publicKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(publicKeyPathField, publicKeyPathMessage);
            }
            if (certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected()) {
                // Comparing absolute paths catches one file given both as relative and as
                // absolute, for example out.key with working directory /tmp against /tmp/out.key;
                // the error is tied to the certificate field.
                ComponentVerifier.isTrue(
                        !new File(certificatePathField.getText()).getAbsolutePath().equals(new File(publicKeyPathField.getText()).getAbsolutePath()),
                        certificatePathField, distinctPathsMessage);
            }
            return true;
        } catch (VerificationException e) {
            // The exception's message goes into the notification, then focus moves to the
            // component the exception carries, placing the user on the field that failed.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createCertificateChooser() {
        JFileChooser certificateChooser = new JFileChooser();
        certificateChooser.setDialogTitle(new StringResource(context, certificateChooserTitle).toString());
        certificateChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Both choosers share the approve-button text from labels4 entry 7.
        certificateChooser.setApproveButtonText(new StringResource(context, labels4[7]).toString());
        return certificateChooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser publicKeyChooser = new JFileChooser();
        publicKeyChooser.setDialogTitle(new StringResource(context, publicKeyChooserTitle).toString());
        publicKeyChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        publicKeyChooser.setApproveButtonText(new StringResource(context, labels4[7]).toString());
        return publicKeyChooser;
    }

    private void initTexts() {
        headerPanel.setHeader(new StringResource(context, dialogTitle).toString(),
                new StringResource(context, dialogMessage).toString());

        certificateCheckBox.setText(new StringResource(context, certificateCheckBoxText).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateFormatText).toString());
        // Entries 4 and 5 label radios in both sections, so the two PEM radios share a text, as do
        // the raw certificate and X.509 public-key radios.
        rawCertificateRadio.setText(labels4[5]);
        pemCertificateRadio.setText(labels4[4]);
        jceCertificateRadio.setText(labels4[1]);
        otherCertificateRadio.setText(labels4[6]);

        publicKeyCheckBox.setText(new StringResource(context, publicKeyCheckBoxText).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatText).toString());
        x509PublicKeyRadio.setText(labels4[5]);
        pemPublicKeyRadio.setText(labels4[4]);
        puttyPublicKeyRadio.setText(labels4[3]);
        sshPublicKeyRadio.setText(labels4[2]);
    }

    private void layoutComponents() {
        StandardPanel standardPanel = (StandardPanel) contentPanel;
        // Without this section its radios are never grouped or selected and stay outside the
        // panel.
        if (certificateEnabled) {
            standardPanel.addCheckBox(certificateCheckBox, certificatePathField, certificateBrowseButton);

            JPanel certificateFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            certificateFormatPanel.add(rawCertificateRadio);
            certificateFormatPanel.add(pemCertificateRadio);
            certificateFormatPanel.add(jceCertificateRadio);
            certificateFormatPanel.add(otherCertificateRadio);
            standardPanel.addComponent(certificateFormatLabel, certificateFormatPanel);

            new EnablingController(certificateCheckBox, new JComponent[] { certificatePathField, certificateBrowseButton,
                    rawCertificateRadio, pemCertificateRadio, jceCertificateRadio, otherCertificateRadio });
            // Certificate export starts checked, and the group below starts on the raw format.
            certificateCheckBox.setSelected(true);

            ButtonGroup group = new ButtonGroup();
            group.add(rawCertificateRadio);
            group.add(pemCertificateRadio);
            group.add(jceCertificateRadio);
            group.add(otherCertificateRadio);
            rawCertificateRadio.setSelected(true);
        }

        standardPanel.addCheckBox(publicKeyCheckBox, publicKeyPathField, publicKeyBrowseButton);

        JPanel publicKeyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyFormatPanel.add(x509PublicKeyRadio);
        publicKeyFormatPanel.add(pemPublicKeyRadio);
        publicKeyFormatPanel.add(puttyPublicKeyRadio);
        publicKeyFormatPanel.add(sshPublicKeyRadio);
        standardPanel.addComponent(publicKeyFormatLabel, publicKeyFormatPanel);

        new EnablingController(publicKeyCheckBox, new JComponent[] { publicKeyPathField, publicKeyBrowseButton, x509PublicKeyRadio,
                pemPublicKeyRadio, puttyPublicKeyRadio, sshPublicKeyRadio });
        // Public-key export starts checked only when the certificate section is hidden, so exactly
        // one section is checked at start.
        publicKeyCheckBox.setSelected(!certificateEnabled);

        ButtonGroup group = new ButtonGroup();
        group.add(x509PublicKeyRadio);
        group.add(pemPublicKeyRadio);
        group.add(puttyPublicKeyRadio);
        group.add(sshPublicKeyRadio);
        x509PublicKeyRadio.setSelected(true);

        // finish is called last, once both sections have been added.
        standardPanel.finish();
    }

    /**
     * Changes only a single-character input, flipping it with a fixed constant; other input is
     * returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * XORs each char with one of five constants picked by its index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (i % 5) == 0 ? 0x60 : (i % 5) == 1 ? 0x48 : (i % 5) == 2 ? 0x5e : (i % 5) == 3 ? 0x03 : 0x5c;
        }
        return new String(chars).intern();
    }

    /**
     * Declared after the static block, so it is set after that block in textual order and the
     * block must not read it; only instance methods use it. Entry 0 is the exception message,
     * entries 1 to 6 are radio texts, 7 is the approve text and 8 to 11 are JCE exporter
     * arguments.
     */
    private static final String[] labels4 = { decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")) };

}
