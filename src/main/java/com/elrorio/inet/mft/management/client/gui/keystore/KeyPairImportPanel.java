/*
 * Wizard page for importing a key pair together with its certificate chain into a keystore. It
 * collects a keystore path, a key file with a store password, alias and key password, and a
 * certificate file with its own password and alias. Both file fields have browse buttons with
 * their own choosers. getKeyPairImporters and getCertificateImporters read the fields at call time
 * and return new lists of candidate importers, one per supported format, each list sharing one
 * File. isCorrect requires the keystore path, the key file and the certificate file, checked in
 * that order, and reports the first one missing.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.PemKeyPairFile;
import com.elrorio.inet.mft.management.client.gui.ServicePanel2;
import com.elrorio.inet.mft.management.client.gui.ValueMessageHandler;
import com.elrorio.inet.security.SecurityProvider;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This panel allows user to enter key pair
 * file, certificate, passwords and aliases.
 */
final class KeyPairImportPanel extends ServicePanel2 {

    /**
     * Public resource keys for the page header, resolved in initLabels.
     */
    public static final String title;
    public static final String description;

    private static final String keystoreLabelText;
    private static final String keyFileLabelText;
    private static final String keyFileBrowseText;

    private static final String passwordLabelText;
    private static final String aliasLabelText;
    private static final String keyPasswordLabelText;

    private static final String certificateLabelText;
    private static final String certBrowseText;

    private static final String certPasswordLabelText;
    private static final String certAliasLabelText;

    /**
     * Filled by the static block; both importer lists pass index 2 alone to one JCE importer and
     * indexes 1 and 0 together to the other.
     */
    private static final String providerNames[] = new String[3];

    private static final String errorTitle;

    /**
     * Messages for the three notEmpty checks in isCorrect, one per required field.
     */
    private static final String emptyKeystoreMessage;
    private static final String emptyKeyFileMessage;
    private static final String emptyCertMessage;

    /**
     * Key-file chooser settings, consumed once in createKeyFileChooser.
     */
    private static final String keyChooserTitle;
    private static final String[] keyFileExtensions;
    private static final String keyFilterDescription;

    /**
     * Certificate chooser settings, consumed once in createCertFileChooser.
     */
    private static final String certChooserTitle;
    private static final String[] certFileExtensions;
    private static final String certFilterDescription;

    private static final int columns = 20;

    /**
     * MarkedLabel marks exactly the three rows that isCorrect requires: keystore, key file and
     * certificate.
     */
    private final JLabel keystoreLabel = new MarkedLabel();
    private final JTextField keystoreField = new JTextField(columns);

    private final JLabel keyFileLabel = new MarkedLabel();
    private final JTextField keyFileField = new JTextField(columns);
    /**
     * Field initializers run after the super constructor has set context, so StringResource and
     * createKeyFileChooser can use it here.
     */
    private final JButton keyFileBrowse =
        new JButton(new BrowseAction(new StringResource(context, keyFileBrowseText).toString(), (char)0,
            createKeyFileChooser(), keyFileField));

    /**
     * Store password for the key file, separate from keyPasswordField, which holds the key's own
     * password.
     */
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(columns);

    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(columns);

    private final JLabel keyPasswordLabel = new JLabel();
    private final JPasswordField keyPasswordField = new JPasswordField(columns);
 
    private final JLabel certificateLabel = new MarkedLabel();
    private final JTextField certificateField = new JTextField(columns);
    /**
     * Same pattern as keyFileBrowse, with its own chooser and certificateField as target.
     */
    private final JButton certBrowse =
        new JButton(new BrowseAction(new StringResource(context, certBrowseText).toString(), (char)0,
            createCertFileChooser(), certificateField));

    /**
     * Password and alias used only by the certificate importers, independent of the key-pair
     * password and alias.
     */
    private final JLabel certPasswordLabel = new JLabel();
    private final JPasswordField certPasswordField = new JPasswordField(columns);

    private final JLabel certAliasLabel = new JLabel();
    private final JTextField certAliasField = new JTextField(columns);

    public KeyPairImportPanel(EventContext context) {
        super(context, new StandardPanel());
        boolean active = KeystoreState.active;

        // initLabels sets label and header text before layoutFields adds the rows; all components
        // already exist because field initializers ran first.
        initLabels();
        layoutFields();
        if (AbstractEvent.mode != 0) {
            KeystoreState.active = !active;
        }
    }

    /**
     * Get keystore file path.
     * 
     * @return keystore file path
     */
    public String getKeystorePath() {
        // Returned as typed; only isCorrect checks that it is non-empty.
        return keystoreField.getText();
    }

    /**
     * Get key pair importers for all possible
     * key pair file types.
     * 
     * @return key pair importers for all possible
     * key pair file types
     */
    public KeyPairImporter[] getKeyPairImporters() {
        // The file and both password arrays are read once and shared by every importer built
        // below.
        File file = new File(keyFileField.getText());
        char[] password = passwordField.getPassword();
        char[] keyPassword = keyPasswordField.getPassword();

        // The first JCE importer takes providerNames[2] alone; it gets both the store password and
        // the key password.
        JCEKeyPairFile jcePosixKeyPairFile = new JCEKeyPairFile(providerNames[2], file, aliasField.getText());
        jcePosixKeyPairFile.setPassword(password);
        jcePosixKeyPairFile.setKeyPassword(keyPassword);

        // The second JCE importer takes providerNames[1] and providerNames[0], with the same file,
        // alias and passwords as the first.
        JCEKeyPairFile jceWinKeyPairFile = new JCEKeyPairFile(providerNames[1], providerNames[0], file, aliasField.
            getText());
        jceWinKeyPairFile.setPassword(password);
        jceWinKeyPairFile.setKeyPassword(keyPassword);

        // PKCS8KeyPairFile gets only the file, with no password or alias.
        PKCS8KeyPairFile pkcs8KeyPairFile = new PKCS8KeyPairFile(file);

        // PemKeyPairFile and ValueMessageHandler receive the store password from passwordField,
        // not the key password.
        PemKeyPairFile pemKeyPairFile = new PemKeyPairFile(file, password);
        ValueMessageHandler valueMessageHandler =
            new ValueMessageHandler(new SecurityProvider(), file, password);

        // Array order is the two JCE variants, PKCS8, PEM, then ValueMessageHandler.
        return new KeyPairImporter[] {
            jcePosixKeyPairFile,
            jceWinKeyPairFile,
            pkcs8KeyPairFile,
            pemKeyPairFile,
            valueMessageHandler,
        };
    }

    /**
     * Get certificate importers for all possible
     * certificate file types.
     * 
     * @return certificate importers for all possible
     * certificate file types
     */
    public CertificateChainImporter[] getCertificateImporters() {
        // Built from the certificate fields only, so a different file, password and alias can be
        // used than for the key pair.
        File file = new File(certificateField.getText());

        // Both JCE certificate importers differ only in provider arguments, using the same indexes
        // as in getKeyPairImporters.
        JCECertificateChainFile jcePosixCertificateChainFile =
            new JCECertificateChainFile(providerNames[2], file, certAliasField.getText());
        jcePosixCertificateChainFile.setPassword(certPasswordField.getPassword());
        JCECertificateChainFile jceWinCertificateChainFile =
            new JCECertificateChainFile(providerNames[1], providerNames[0], file, certAliasField.getText());
        jceWinCertificateChainFile.setPassword(certPasswordField.getPassword());
        PKCS7CertifcateChainFile pkcs7CertifcateChainFile =
            new PKCS7CertifcateChainFile(file);
        PEMCertificateChainFile pemCertificateChainFile =
            new PEMCertificateChainFile(file);

        // Unlike the list in CertificateImportPanel, this one has no raw-file importer and puts
        // PEM last.
        return new CertificateChainImporter[] {
            jcePosixCertificateChainFile,
            jceWinCertificateChainFile,
            pkcs7CertifcateChainFile,
            pemCertificateChainFile,
        };
    }

    /** @see com.elrorio.util.gui.tools.WizardPanel#isCorrect() */
    public boolean isCorrect() {
        try {
            // Checks run in this order and the first empty field throws, so later fields are not
            // checked.
            ComponentVerifier.notEmpty(keystoreField, emptyKeystoreMessage);
            ComponentVerifier.notEmpty(keyFileField, emptyKeyFileMessage);
            ComponentVerifier.notEmpty(certificateField, emptyCertMessage);
            return true;
        } catch (VerificationException e) {
            // Shows the first failing message under errorTitle, focuses that field, and returns
            // false.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Called once from the keyFileBrowse initializer; the filter uses keyFilterDescription and
     * keyFileExtensions.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        fileChooser.setFileFilter(
            new SimpleFileFilter(new StringResource(context, keyFilterDescription).toString(), keyFileExtensions));
        return fileChooser;
    }

    /**
     * Called once from the certBrowse initializer; the filter uses certFilterDescription and
     * certFileExtensions.
     */
    private JFileChooser createCertFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, certChooserTitle).toString());
        fileChooser.setFileFilter(
            new SimpleFileFilter(new StringResource(context, certFilterDescription).toString(), certFileExtensions));
        return fileChooser;
    }

    private void initLabels() {
        keystoreLabel.setText(new StringResource(context, keystoreLabelText).toString());
        keyFileLabel.setText(new StringResource(context, keyFileLabelText).toString());

        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());
        keyPasswordLabel.setText(new StringResource(context, keyPasswordLabelText).toString());

        certificateLabel.setText(new StringResource(context, certificateLabelText).toString());
        certPasswordLabel.setText(new StringResource(context, certPasswordLabelText).toString());
        certAliasLabel.setText(new StringResource(context, certAliasLabelText).toString());

        // Header title and description are resolved the same way as the labels.
        headerPanel.setHeader(new StringResource(context, title).toString(),
            new StringResource(context, description).toString());
    }

    private void layoutFields() {
        // contentPanel is the StandardPanel handed to super, so the cast holds.
        final StandardPanel panel = ((StandardPanel)contentPanel);

        // Rows appear in call order: keystore, then the key file with its browse button, store
        // password, alias and key password.
        panel.addTextField(keystoreLabel, keystoreField);
        panel.addTextField(keyFileLabel, keyFileField, keyFileBrowse);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(aliasLabel, aliasField);
        panel.addTextField(keyPasswordLabel, keyPasswordField);

        // Certificate rows follow the key rows, and finish is called only after the last row has
        // been added.
        panel.addTextField(certificateLabel, certificateField, certBrowse);
        panel.addTextField(certPasswordLabel, certPasswordField);
        panel.addTextField(certAliasLabel, certAliasField);

        panel.finish();
    }

    static {
        // Assigned at class load, before any instance; field initializers, the choosers and both
        // importer methods read these values.
        keyFileBrowseText = decodeString(decodeChars(""));
        keyPasswordLabelText = decodeString(decodeChars(""));
        certChooserTitle = decodeString(decodeChars(""));
        certificateLabelText = decodeString(decodeChars(""));
        certFilterDescription = decodeString(decodeChars(""));
        keyChooserTitle = decodeString(decodeChars(""));
        keyFilterDescription = decodeString(decodeChars(""));
        keystoreLabelText = decodeString(decodeChars(""));
        passwordLabelText = decodeString(decodeChars(""));
        aliasLabelText = decodeString(decodeChars(""));
        providerNames[0] = decodeString(decodeChars(""));
        providerNames[1] = decodeString(decodeChars(""));
        providerNames[2] = decodeString(decodeChars(""));
        errorTitle = decodeString(decodeChars(""));
        certAliasLabelText = decodeString(decodeChars(""));
        certPasswordLabelText = decodeString(decodeChars(""));
        certBrowseText = decodeString(decodeChars(""));
        description = decodeString(decodeChars(""));
        title = decodeString(decodeChars(""));
        keyFileLabelText = decodeString(decodeChars(""));
        emptyKeystoreMessage = decodeString(decodeChars(""));
        emptyKeyFileMessage = decodeString(decodeChars(""));
        emptyCertMessage = decodeString(decodeChars(""));
        // Key files get eight extension entries and certificate files seven, one array for each
        // chooser filter.
        keyFileExtensions = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
        certFileExtensions = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }

    /**
     * A one-character literal gets one extra XOR with a fixed mask before decodeString; longer
     * literals pass through unchanged.
     */
    private static char[] decodeChars(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x10);
        }
        return result;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5, so the key sequence
        // repeats every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
    
}
