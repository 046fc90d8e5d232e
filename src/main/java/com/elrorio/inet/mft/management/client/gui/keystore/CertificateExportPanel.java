/*
 * Lets the user choose where and in which format to write a key pair's certificate and its public
 * key, and turns those choices into exporter objects. The constructor builds every widget, then
 * setTexts labels them and layoutPanels places them, puts each format set in a ButtonGroup with a
 * default, and ties each check box to its controls through an EnablingController. Callers should
 * run isCorrect before createCertificateExporter and createPublicKeyExporter. isCorrect checks
 * that each checked section has a path and that the two paths differ. The factory methods read the
 * current selections and return null for a section whose box is unchecked.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.PgpPublicKeyFile;
import com.elrorio.inet.mft.management.client.gui.ServicePanel2;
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

/**
 * All rows are added to the StandardPanel passed to the superclass, which layoutPanels reaches
 * again through contentPanel.
 */
public class CertificateExportPanel extends ServicePanel2 {

    /**
     * These header, box, label, chooser and message strings are passed through StringResource with
     * the panel's context before they are shown; the three messages are handed to
     * ComponentVerifier instead.
     */
    private static final String headerTitle = __descramble(__toCharBuffer(""));
    private static final String headerText = __descramble(__toCharBuffer(""));

    private static final String certificateBoxText = __descramble(__toCharBuffer(""));
    private static final String certificateLabelText = __descramble(__toCharBuffer(""));
    private static final String certificateChooserTitle = __descramble(__toCharBuffer(""));
    private static final String certificateBrowseText = __descramble(__toCharBuffer(""));

    private static final String publicKeyBoxText = __descramble(__toCharBuffer(""));
    private static final String publicKeyLabelText = __descramble(__toCharBuffer(""));
    private static final String publicKeyChooserTitle = __descramble(__toCharBuffer(""));
    private static final String publicKeyBrowseText = __descramble(__toCharBuffer(""));

    private static final String errorTitle = __descramble(__toCharBuffer(""));

    private static final String certificateRequiredMessage = __descramble(__toCharBuffer(""));
    private static final String publicKeyRequiredMessage = __descramble(__toCharBuffer(""));
    private static final String pathsDifferMessage = __descramble(__toCharBuffer(""));

    /**
     * Preferred width, in character columns, of both path text fields.
     */
    private static final int columns = 20;

    /**
     * Fixed at construction. When false, the certificate section is never laid out and its check
     * box is never selected, so createCertificateExporter returns null and isCorrect skips every
     * certificate check.
     */
    private final boolean withCertificate;

    /**
     * Certificate section: the check box drives the path field, the browse button and the four
     * format radio buttons through an EnablingController.
     */
    private final JCheckBox certificateBox;
    private final JTextField certificateField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateLabel;
    private final JRadioButton rawFormatButton;
    private final JRadioButton pemFormatButton;
    private final JRadioButton pkcs7FormatButton;
    private final JRadioButton jceFormatButton;

    /**
     * Public key section: the same pattern as the certificate section, with five format buttons,
     * and it is laid out in both modes.
     */
    private final JCheckBox publicKeyBox;
    private final JTextField publicKeyField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyLabel;
    private final JRadioButton x509Button;
    private final JRadioButton pemPublicButton;
    private final JRadioButton puttyButton;
    private final JRadioButton sshButton;
    private final JRadioButton privateKeyButton;

    public CertificateExportPanel(EventContext eventContext, boolean withCertificate) {
        super(eventContext, new StandardPanel());
        this.withCertificate = withCertificate;

        certificateBox = new JCheckBox();
        certificateField = new JTextField(columns);
        // context here is the superclass field set by the super call above. Each browse action
        // receives its own chooser and the text field it belongs to.
        certificateBrowseButton = new JButton(new BrowseAction(new StringResource(context, certificateBrowseText).toString(), '\000', createCertificateChooser(), certificateField));
        certificateLabel = new JLabel();
        rawFormatButton = new JRadioButton();
        pemFormatButton = new JRadioButton();
        pkcs7FormatButton = new JRadioButton();
        jceFormatButton = new JRadioButton();

        publicKeyBox = new JCheckBox();
        publicKeyField = new JTextField(columns);
        publicKeyBrowseButton = new JButton(new BrowseAction(new StringResource(context, publicKeyBrowseText).toString(), '\000', createPublicKeyChooser(), publicKeyField));
        publicKeyLabel = new JLabel();
        x509Button = new JRadioButton();
        pemPublicButton = new JRadioButton();
        puttyButton = new JRadioButton();
        sshButton = new JRadioButton();
        privateKeyButton = new JRadioButton();

        // Texts go onto the fully built components first; layoutPanels then adds them and applies
        // the default selections.
        setTexts();
        layoutPanels();
    }

    /**
     * Returns the raw field text, which may be relative or empty; only isCorrect resolves it to an
     * absolute path, and only for the comparison.
     */
    public String getCertificatePath() {
        return certificateField.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyField.getText();
    }

    /**
     * Returns null when the certificate box is unchecked. Otherwise the selected radio button
     * picks the file type. The buttons share one ButtonGroup with raw preselected, so at most one
     * is selected. The final branch covers the PKCS#7 button, and also the case where none is
     * selected. It uses a different JCECertificateFile constructor than the JCE branch.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certificateBox.isSelected()) {
            return null;
        }
        // The path is not validated here, so call isCorrect first to reject an empty field.
        File file = new File(certificateField.getText());
        if (rawFormatButton.isSelected()) {
            return new RawCertificateFile(file);
        }
        if (pemFormatButton.isSelected()) {
            return new PEMCertificateFile(file);
        }
        if (jceFormatButton.isSelected()) {
            return new JCECertificateFile(__labels[3], __labels[1], file, __labels[2]);
        }
        return new JCECertificateFile(__labels[4], file, __labels[2]);
    }

    /**
     * userId and privateKey are used only by the PgpPublicKeyFile branch tied to privateKeyButton;
     * every other format is built from the file alone.
     */
    public PublicKeyExporter createPublicKeyExporter(String userId, PrivateKey privateKey) {
        if (!publicKeyBox.isSelected()) {
            return null;
        }
        File file = new File(publicKeyField.getText());
        if (x509Button.isSelected()) {
            return new X509PublicKeyFile(file);
        }
        if (pemPublicButton.isSelected()) {
            return new PEMPublicKeyFile(file);
        }
        if (puttyButton.isSelected()) {
            return new PuttyPublicKeyFile(file);
        }
        if (sshButton.isSelected()) {
            return new SshPublicKeyFile(file);
        }
        if (privateKeyButton.isSelected()) {
            return new PgpPublicKeyFile(file, userId, privateKey);
        }
        // Reached only if none of the five buttons is selected. The ButtonGroup with its X.509
        // default prevents that through clicks alone.
        throw new IllegalStateException(__labels[12]);
    }

    /**
     * Checks run in order and stop at the first failure: an empty certificate path, then an empty
     * public key path, then equal paths. A failed check arrives as a VerificationException
     * carrying the offending component. The catch shows a Notification with its message, moves
     * focus to that component and returns false.
     */
    public boolean isCorrect() {
        try {
            if (certificateBox.isSelected()) {
                ComponentVerifier.notEmpty(certificateField, certificateRequiredMessage);
            }
            if (publicKeyBox.isSelected()) {
                ComponentVerifier.notEmpty(publicKeyField, publicKeyRequiredMessage);
            }
            // Paths are compared after getAbsolutePath, so "cert.pem" and the working directory
            // joined with "cert.pem" count as the same file. The comparison is textual, so
            // "a/../cert.pem" and "cert.pem" are not treated as equal.
            if (certificateBox.isSelected() && publicKeyBox.isSelected()) {
                String certificatePath = new File(certificateField.getText()).getAbsolutePath();
                String publicKeyPath = new File(publicKeyField.getText()).getAbsolutePath();
                ComponentVerifier.isTrue(!certificatePath.equals(publicKeyPath), certificateField, pathsDifferMessage);
            }
            return true;
        } catch (VerificationException error) {
            new Notification(context, errorTitle, error.getMessage()).show();
            error.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Mode 0 is JFileChooser.FILES_ONLY. The approve button text comes from __labels[0], which the
     * public key chooser also uses.
     */
    private JFileChooser createCertificateChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, certificateChooserTitle).toString());
        chooser.setFileSelectionMode(0);
        chooser.setApproveButtonText(new StringResource(context, __labels[0]).toString());
        return chooser;
    }

    /**
     * Identical to createCertificateChooser except for the dialog title.
     */
    private JFileChooser createPublicKeyChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, publicKeyChooserTitle).toString());
        chooser.setFileSelectionMode(0);
        chooser.setApproveButtonText(new StringResource(context, __labels[0]).toString());
        return chooser;
    }

    /**
     * Header, check box and row label texts go through StringResource, while radio button captions
     * are set directly from __labels. The raw and X.509 buttons share __labels[10], and the two
     * PEM buttons share __labels[8].
     */
    private void setTexts() {
        headerPanel.setHeader(new StringResource(context, headerTitle).toString(), new StringResource(context, headerText).toString());

        certificateBox.setText(new StringResource(context, certificateBoxText).toString());
        certificateLabel.setText(new StringResource(context, certificateLabelText).toString());
        rawFormatButton.setText(__labels[10]);
        pemFormatButton.setText(__labels[8]);
        jceFormatButton.setText(__labels[9]);
        pkcs7FormatButton.setText(__labels[5]);

        publicKeyBox.setText(new StringResource(context, publicKeyBoxText).toString());
        publicKeyLabel.setText(new StringResource(context, publicKeyLabelText).toString());
        x509Button.setText(__labels[10]);
        pemPublicButton.setText(__labels[8]);
        puttyButton.setText(__labels[11]);
        sshButton.setText(__labels[6]);
        privateKeyButton.setText(__labels[7]);
    }

    /**
     * Adds the optional certificate block and then the public key block. Each block is an
     * addCheckBox row with the box, field and browse button, followed by a labelled row of format
     * buttons. That row is a left-aligned FlowLayout with a 5 px horizontal gap and no vertical
     * gap. finish is called once, after all rows are added.
     */
    private void layoutPanels() {
        StandardPanel standardPanel = (StandardPanel) contentPanel;
        if (withCertificate) {
            standardPanel.addCheckBox(certificateBox, certificateField, certificateBrowseButton);
            JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            formatPanel.add(rawFormatButton);
            formatPanel.add(pemFormatButton);
            formatPanel.add(jceFormatButton);
            formatPanel.add(pkcs7FormatButton);
            standardPanel.addComponent(certificateLabel, formatPanel);
            new EnablingController(certificateBox, new JComponent[]{certificateField,
                    certificateBrowseButton, rawFormatButton,
                    pemFormatButton, jceFormatButton,
                    pkcs7FormatButton});
            // The certificate section starts checked, with raw format selected.
            certificateBox.setSelected(true);
            ButtonGroup group = new ButtonGroup();
            group.add(rawFormatButton);
            group.add(pemFormatButton);
            group.add(jceFormatButton);
            group.add(pkcs7FormatButton);
            rawFormatButton.setSelected(true);
        }
        standardPanel.addCheckBox(publicKeyBox, publicKeyField, publicKeyBrowseButton);
        JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        formatPanel.add(x509Button);
        formatPanel.add(pemPublicButton);
        formatPanel.add(puttyButton);
        formatPanel.add(sshButton);
        formatPanel.add(privateKeyButton);
        standardPanel.addComponent(publicKeyLabel, formatPanel);
        new EnablingController(publicKeyBox, new JComponent[]{publicKeyField,
                publicKeyBrowseButton, x509Button, pemPublicButton,
                puttyButton, sshButton, privateKeyButton});
        // The public key box starts checked only when there is no certificate section. So with
        // withCertificate true the panel opens with only the certificate section checked, and with
        // false only the public key section.
        publicKeyBox.setSelected(!withCertificate);
        // The group makes the five public key formats mutually exclusive; X.509 is the default.
        ButtonGroup group = new ButtonGroup();
        group.add(x509Button);
        group.add(pemPublicButton);
        group.add(puttyButton);
        group.add(sshButton);
        group.add(privateKeyButton);
        x509Button.setSelected(true);
        standardPanel.finish();
    }

    // Decodes an obfuscated string constant
    private static char[] __toCharBuffer(String __source) {
        // A one-character input gets an extra XOR with a fixed char before __descramble applies
        // its per-position key.
        char[] __chars = __source.toCharArray();
        if (__chars.length == 1)
            __chars[0] ^= '!';
        return __chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the result. The input array is overwritten, so each buffer is used once.
     */
    private static String __descramble(char[] chars) {
        int length = chars.length;
        char[] __buffer = chars;
        for (int __index = 0; __index < length; __index++) {
            __buffer[__index] ^= (__index % 5) == 1 ? 75 : (__index % 5) == 2 ? 104 : (__index % 5) == 3 ? 90 : (__index % 5) == 4 ? 33 : 104;
        }
        return new String(__buffer).intern();
    }

    /**
     * Thirteen entries, used by index in the methods above. Entry 0 is the chooser approve text, 1
     * to 4 are JCECertificateFile constructor arguments, 5 to 11 are radio button captions, and 12
     * is the IllegalStateException message.
     */
    private static final String[] __labels = __gen_strings();

    private static String[] __gen_strings() {
        String[] __strings = new String[13];
        __strings[0] = __descramble(__toCharBuffer(""));
        __strings[1] = __descramble(__toCharBuffer(""));
        __strings[2] = __descramble(__toCharBuffer(""));
        __strings[3] = __descramble(__toCharBuffer(""));
        __strings[4] = __descramble(__toCharBuffer(""));
        __strings[5] = __descramble(__toCharBuffer(""));
        __strings[6] = __descramble(__toCharBuffer(""));
        __strings[7] = __descramble(__toCharBuffer(""));
        __strings[8] = __descramble(__toCharBuffer(""));
        __strings[9] = __descramble(__toCharBuffer(""));
        __strings[10] = __descramble(__toCharBuffer(""));
        __strings[11] = __descramble(__toCharBuffer(""));
        __strings[12] = __descramble(__toCharBuffer(""));
        return __strings;
    }
}
