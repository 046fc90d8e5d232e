package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class KeyExportPanel extends ServicePanel2 {
    static {
        String[] decoded = new String[17];
        publicKeyPathRequired = decodeString(prepareString(""));
        publicKeyCheckBoxText = decodeString(prepareString(""));
        certificatePathRequired = decodeString(prepareString(""));
        browseText = decodeString(prepareString(""));
        announcerMessage = decodeString(prepareString(""));
        publicKeyBrowseText = decodeString(prepareString(""));
        certificateFormatText = decodeString(prepareString(""));
        confirmPasswordLabelText = decodeString(prepareString(""));
        pathsDifferMessage = decodeString(prepareString(""));
        formatText = decodeString(prepareString(""));
        publicKeyFormatText = decodeString(prepareString(""));
        certificateBrowseText = decodeString(prepareString(""));
        keyChooserTitle = decodeString(prepareString(""));
        passwordLabelText = decodeString(prepareString(""));
        announcerTitle = decodeString(prepareString(""));
        certificateChooserTitle = decodeString(prepareString(""));
        publicKeyChooserTitle = decodeString(prepareString(""));
        certificateCheckBoxText = decodeString(prepareString(""));
        messageText = decodeString(prepareString(""));
        errorTitle = decodeString(prepareString(""));
        decoded[0] = decodeString(prepareString(""));
        decoded[1] = decodeString(prepareString(""));
        decoded[2] = decodeString(prepareString(""));
        decoded[3] = decodeString(prepareString(""));
        decoded[4] = decodeString(prepareString(""));
        decoded[5] = decodeString(prepareString(""));
        decoded[6] = decodeString(prepareString(""));
        decoded[7] = decodeString(prepareString(""));
        decoded[8] = decodeString(prepareString(""));
        decoded[9] = decodeString(prepareString(""));
        decoded[10] = decodeString(prepareString(""));
        decoded[11] = decodeString(prepareString(""));
        decoded[12] = decodeString(prepareString(""));
        decoded[13] = decodeString(prepareString(""));
        decoded[14] = decodeString(prepareString(""));
        decoded[15] = decodeString(prepareString(""));
        decoded[16] = decodeString(prepareString(""));
        strings = decoded;
    }

    public KeyExportPanel(EventContext context) {
        super(context, new StandardPanel());
        boolean countEvents = KeyStorePanel2.countEvents;
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField(20);
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField(20);
        this.certificateCheckBox = new JCheckBox();
        this.certificatePathField = new JTextField(20);
        this.certificateBrowseButton = new JButton(new BrowseAction(new StringResource(this.context, certificateBrowseText).toString(), '\u0000', createCertificateChooser(), this.certificatePathField));
        this.certificateFormatLabel = new JLabel();
        this.rawCertificateRadio = new JRadioButton();
        this.pemCertificateRadio = new JRadioButton();
        this.jceCertificateKeyRadio = new JRadioButton();
        this.jceCertificateRadio = new JRadioButton();
        this.publicKeyCheckBox = new JCheckBox();
        this.publicKeyPathField = new JTextField(20);
        this.publicKeyBrowseButton = new JButton(new BrowseAction(new StringResource(this.context, publicKeyBrowseText).toString(), '\u0000', createPublicKeyChooser(), this.publicKeyPathField));
        this.publicKeyFormatLabel = new JLabel();
        this.x509Radio = new JRadioButton();
        this.pemPublicKeyRadio = new JRadioButton();
        this.puttyRadio = new JRadioButton();
        this.sshRadio = new JRadioButton();
        this.customPublicKeyRadio = new JRadioButton();
        this.setLabelTexts();
        this.layoutComponents();
        if (countEvents) {
            int count = AbstractEvent.eventCount;
            count++;
            AbstractEvent.eventCount = count;
        }
    }

    public String getKeyPath() {
        return this.pathField.getText();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] certificates) {
        File file = new File(this.pathField.getText());
        char[] password = this.passwordField.getPassword();
        if (this.keystoreRadio.isSelected()) {
            PemKeyPairFile keyPairFile = new PemKeyPairFile(file);
            keyPairFile.setPassword(password);
            return keyPairFile;
        }

        if (this.pkcs8Radio.isSelected()) {
            return new PKCS8KeyPairFile(file);
        }

        if (this.jceRadio.isSelected()) {
            JCEKeyPairFile keyPairFile = new JCEKeyPairFile(strings[13], strings[12], file, strings[16]);
            keyPairFile.setCertificateChain(certificates);
            keyPairFile.setPassword(password);
            keyPairFile.setKeyPassword(password);
            return keyPairFile;
        } else {
            JCEKeyPairFile keyPairFile = new JCEKeyPairFile(strings[10], file, strings[16]);
            keyPairFile.setCertificateChain(certificates);
            keyPairFile.setPassword(password);
            keyPairFile.setKeyPassword(password);
            return keyPairFile;
        }
    }

    public String getCertificatePath() {
        return this.certificatePathField.getText();
    }

    public CertificateExporter createCertificateExporter() {
        if (!this.certificateCheckBox.isSelected()) {
            return null;
        } else {
            File file = new File(this.certificatePathField.getText());
            if (this.rawCertificateRadio.isSelected()) {
                return new RawCertificateFile(file);
            } else {
                if (this.pemCertificateRadio.isSelected()) {
                    return new PEMCertificateFile(file);
                }

                if (this.jceCertificateRadio.isSelected()) {
                    return new JCECertificateFile(strings[13], strings[12], file, strings[11]);
                } else {
                    return new JCECertificateFile(strings[10], file, strings[11]);
                }
            }
        }
    }

    public String getPublicKeyPath() {
        return this.publicKeyPathField.getText();
    }

    public PublicKeyExporter createPublicKeyExporter(String id, PrivateKey privateKey) {
        if (!this.publicKeyCheckBox.isSelected()) {
            return null;
        } else {
            File file = new File(this.publicKeyPathField.getText());
            if (this.x509Radio.isSelected()) {
                return new X509PublicKeyFile(file);
            } else {
                if (this.pemPublicKeyRadio.isSelected()) {
                    return new PEMPublicKeyFile(file);
                } else {
                    if (this.puttyRadio.isSelected()) {
                        return new PuttyPublicKeyFile(file);
                    } else {
                        if (this.sshRadio.isSelected()) {
                            return new SshPublicKeyFile(file);
                        } else if (this.customPublicKeyRadio.isSelected()) {
                            return new PgpPublicKeyFile(file, id, privateKey);
                        } else {
                            throw new IllegalStateException(strings[9]);
                        }
                    }
                }
            }
        }
    }

    public boolean isCorrect() {
        try {
            if (this.certificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(this.certificatePathField, certificatePathRequired);
            }

            if (this.publicKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(this.publicKeyPathField, publicKeyPathRequired);
            }

            if (this.certificateCheckBox.isSelected()) {
                File keyFile = new File(this.pathField.getText());
                File certificateFile = new File(this.certificatePathField.getText());
                ComponentVerifier.isTrue(!keyFile.getAbsolutePath().equals(certificateFile.getAbsolutePath()), this.certificatePathField, pathsDifferMessage);
            }

            if (this.publicKeyCheckBox.isSelected()) {
                File keyFile = new File(this.pathField.getText());
                File publicKeyFile = new File(this.publicKeyPathField.getText());
                ComponentVerifier.isTrue(!keyFile.getAbsolutePath().equals(publicKeyFile.getAbsolutePath()), this.publicKeyPathField, pathsDifferMessage);
            }

            if (this.certificateCheckBox.isSelected() && this.publicKeyCheckBox.isSelected()) {
                File certificateFile = new File(this.certificatePathField.getText());
                File publicKeyFile = new File(this.publicKeyPathField.getText());
                ComponentVerifier.isTrue(!certificateFile.getAbsolutePath().equals(publicKeyFile.getAbsolutePath()), this.certificatePathField, pathsDifferMessage);
            }

            ComponentVerifier.isTrue(Arrays.equals(this.passwordField.getPassword(), this.confirmPasswordField.getPassword()), this.passwordField, strings[15]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return strings[14];
    }

    private JFileChooser createKeyChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(this.context, keyChooserTitle)).toString());
        chooser.setFileSelectionMode(0);
        chooser.setApproveButtonText((new StringResource(this.context, strings[0])).toString());
        return chooser;
    }

    private JFileChooser createCertificateChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(this.context, certificateChooserTitle)).toString());
        chooser.setFileSelectionMode(0);
        chooser.setApproveButtonText((new StringResource(this.context, strings[0])).toString());
        return chooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(this.context, publicKeyChooserTitle)).toString());
        chooser.setFileSelectionMode(0);
        chooser.setApproveButtonText((new StringResource(this.context, strings[0])).toString());
        return chooser;
    }

    private void setLabelTexts() {
        this.headerPanel.setHeader((new StringResource(this.context, announcerTitle)).toString(), (new StringResource(this.context, announcerMessage)).toString());
        this.messageLabel.setText((new StringResource(this.context, messageText)).toString());
        this.formatLabel.setText((new StringResource(this.context, formatText)).toString());
        this.keystoreRadio.setText(strings[3]);
        this.pkcs8Radio.setText(strings[2]);
        this.jceRadio.setText(strings[1]);
        this.jceKeyRadio.setText(strings[7]);
        this.passwordLabel.setText((new StringResource(this.context, passwordLabelText)).toString());
        this.confirmPasswordLabel.setText((new StringResource(this.context, confirmPasswordLabelText)).toString());
        this.certificateCheckBox.setText((new StringResource(this.context, certificateCheckBoxText)).toString());
        this.certificateFormatLabel.setText((new StringResource(this.context, certificateFormatText)).toString());
        this.rawCertificateRadio.setText(strings[8]);
        this.pemCertificateRadio.setText(strings[3]);
        this.jceCertificateRadio.setText(strings[1]);
        this.jceCertificateKeyRadio.setText(strings[7]);
        this.publicKeyCheckBox.setText((new StringResource(this.context, publicKeyCheckBoxText)).toString());
        this.publicKeyFormatLabel.setText((new StringResource(this.context, publicKeyFormatText)).toString());
        this.x509Radio.setText(strings[8]);
        this.pemPublicKeyRadio.setText(strings[3]);
        this.puttyRadio.setText(strings[5]);
        this.sshRadio.setText(strings[4]);
        this.customPublicKeyRadio.setText(strings[6]);
    }

    private void layoutComponents() {
        StandardPanel panel = (StandardPanel)this.contentPanel;
        panel.addTextField(this.messageLabel, this.pathField, this.browseButton);
        JPanel keyFormatPanel = new JPanel(new FlowLayout(0, 5, 0));
        keyFormatPanel.add(this.keystoreRadio);
        keyFormatPanel.add(this.pkcs8Radio);
        keyFormatPanel.add(this.jceRadio);
        keyFormatPanel.add(this.jceKeyRadio);
        panel.addComponent(this.formatLabel, keyFormatPanel);
        panel.addTextField(this.passwordLabel, this.passwordField);
        panel.addTextField(this.confirmPasswordLabel, this.confirmPasswordField);
        ButtonGroup keyFormatGroup = new ButtonGroup();
        keyFormatGroup.add(this.keystoreRadio);
        keyFormatGroup.add(this.pkcs8Radio);
        keyFormatGroup.add(this.jceRadio);
        keyFormatGroup.add(this.jceKeyRadio);
        this.keystoreRadio.setSelected(true);
        panel.addCheckBox(this.certificateCheckBox, this.certificatePathField, this.certificateBrowseButton);
        JPanel certificateFormatPanel = new JPanel(new FlowLayout(0, 5, 0));
        certificateFormatPanel.add(this.rawCertificateRadio);
        certificateFormatPanel.add(this.pemCertificateRadio);
        certificateFormatPanel.add(this.jceCertificateRadio);
        certificateFormatPanel.add(this.jceCertificateKeyRadio);
        panel.addComponent(this.certificateFormatLabel, certificateFormatPanel);
        new EnablingController(this.certificateCheckBox, new JComponent[]{this.certificatePathField, this.certificateBrowseButton, this.rawCertificateRadio, this.pemCertificateRadio, this.jceCertificateRadio, this.jceCertificateKeyRadio});
        this.certificateCheckBox.setSelected(true);
        ButtonGroup certificateFormatGroup = new ButtonGroup();
        certificateFormatGroup.add(this.rawCertificateRadio);
        certificateFormatGroup.add(this.pemCertificateRadio);
        certificateFormatGroup.add(this.jceCertificateRadio);
        certificateFormatGroup.add(this.jceCertificateKeyRadio);
        this.rawCertificateRadio.setSelected(true);
        panel.addCheckBox(this.publicKeyCheckBox, this.publicKeyPathField, this.publicKeyBrowseButton);
        JPanel publicKeyFormatPanel = new JPanel(new FlowLayout(0, 5, 0));
        publicKeyFormatPanel.add(this.x509Radio);
        publicKeyFormatPanel.add(this.pemPublicKeyRadio);
        publicKeyFormatPanel.add(this.puttyRadio);
        publicKeyFormatPanel.add(this.sshRadio);
        panel.addComponent(this.publicKeyFormatLabel, publicKeyFormatPanel);
        new EnablingController(this.publicKeyCheckBox, new JComponent[]{this.publicKeyPathField, this.publicKeyBrowseButton, this.x509Radio, this.pemPublicKeyRadio, this.puttyRadio, this.sshRadio, this.customPublicKeyRadio});
        ButtonGroup publicKeyFormatGroup = new ButtonGroup();
        publicKeyFormatGroup.add(this.x509Radio);
        publicKeyFormatGroup.add(this.pemPublicKeyRadio);
        publicKeyFormatGroup.add(this.puttyRadio);
        publicKeyFormatGroup.add(this.sshRadio);
        this.x509Radio.setSelected(true);
        panel.finish();
    }

    private static char[] prepareString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 28;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    private final JLabel messageLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(20);
    private final JButton browseButton = new JButton(new BrowseAction(new StringResource(this.context, browseText).toString(), '\u0000', createKeyChooser(), pathField));
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel formatLabel = new JLabel();
    private final JRadioButton keystoreRadio = new JRadioButton();
    private final JRadioButton pkcs8Radio = new JRadioButton();
    private final JRadioButton jceRadio = new JRadioButton();
    private final JRadioButton jceKeyRadio = new JRadioButton();
    private final JCheckBox certificateCheckBox;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawCertificateRadio;
    private final JRadioButton pemCertificateRadio;
    private final JRadioButton jceCertificateKeyRadio;
    private final JRadioButton jceCertificateRadio;
    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509Radio;
    private final JRadioButton pemPublicKeyRadio;
    private final JRadioButton puttyRadio;
    private final JRadioButton sshRadio;
    private final JRadioButton customPublicKeyRadio;
    private static final int fieldColumns = 20;
    private static final String announcerTitle;
    private static final String announcerMessage;
    private static final String messageText;
    private static final String formatText;
    private static final String keyChooserTitle;
    private static final String browseText;
    private static final String passwordLabelText;
    private static final String confirmPasswordLabelText;
    private static final String certificateCheckBoxText;
    private static final String certificateFormatText;
    private static final String certificateChooserTitle;
    private static final String certificateBrowseText;
    private static final String publicKeyCheckBoxText;
    private static final String publicKeyFormatText;
    private static final String publicKeyChooserTitle;
    private static final String publicKeyBrowseText;
    private static final String errorTitle;
    private static final String certificatePathRequired;
    private static final String publicKeyPathRequired;
    private static final String pathsDifferMessage;
    private static final String[] strings;
}
