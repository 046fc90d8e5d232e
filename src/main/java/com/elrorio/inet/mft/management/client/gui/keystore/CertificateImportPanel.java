/*
 * Wizard page that collects a certificate file path, an optional password and an alias, and turns
 * them into a list of candidate certificate importers, one per supported file format. The file
 * field can be typed into or filled through a browse button whose chooser is built during field
 * initialization. The constructor resolves label and header text through StringResource in
 * initLabels and then places three rows in layoutFields. isCorrect only requires a file path, and
 * getImporters reads the fields each time it is called and builds new importer objects from them.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.ServicePanel2;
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
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This panel allows user to enter certificate
 * file path, password and alias.
 */
final class CertificateImportPanel extends ServicePanel2 {
    
    /**
     * Public resource keys for the page header; initLabels resolves both through StringResource
     * before they are shown.
     */
    public static final String title;
    public static final String description;

    /**
     * Resource keys for the file row label and its browse button; none of the keys in this block
     * is shown as is, each is looked up with StringResource against the panel's context.
     */
    private static final String fileLabelText;
    private static final String browseButtonText;

    private static final String passwordLabelText;

    private static final String aliasLabelText;

    private static final String errorTitle;

    /**
     * Message passed to ComponentVerifier.notEmpty for the file field and shown under errorTitle
     * when that check fails.
     */
    private static final String emptyFileMessage;

    /**
     * Chooser title, extension list and filter description, all consumed once in
     * createFileChooser.
     */
    private static final String chooserTitle;
    private static final String[] fileExtensions;
    private static final String filterDescription;

    /**
     * Preferred width in columns shared by the file, password and alias fields.
     */
    private static final int columns = 20;

    /**
     * MarkedLabel is used only on the file row, which is also the only row isCorrect checks.
     */
    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField fileField = new JTextField(columns);
    /**
     * Field initializers run after the super constructor, so context is already set here when
     * StringResource and createFileChooser use it; BrowseAction is given fileField as the target
     * for the chosen file.
     */
    private final JButton browseButton = new JButton(new BrowseAction(new StringResource(context, browseButtonText).toString(), (char)0, createFileChooser(), fileField));

    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(columns);

    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(columns);

    /**
     * Filled by the static block; getImporters passes index 2 alone to one JCE importer and
     * indexes 1 and 0 together to the other.
     */
    private static final String[] providerNames = new String[3];
    
    public CertificateImportPanel(EventContext context) {
        super(context, new StandardPanel());

        // initLabels sets label and header text, then layoutFields adds the rows; all components
        // already exist because field initializers ran before this body.
        initLabels();
        layoutFields();
    }

    /**
     * Get specified certificate importers.
     * 
     * @return specified certificate importers
     */
    public CertificateChainImporter[] getImporters() {

        // The path is used as typed, with no existence or format check here, and the same File is
        // shared by all five importers.
        File file = new File(fileField.getText());

        // Both JCE importers get the same file, alias and password and differ only in the provider
        // arguments they are constructed with.
        JCECertificateChainFile jcePosixCertificateChainFile =
            new JCECertificateChainFile(providerNames[2], file, aliasField.getText());
        jcePosixCertificateChainFile.setPassword(passwordField.getPassword());
        JCECertificateChainFile jceWinCertificateChainFile =
            new JCECertificateChainFile(providerNames[1], providerNames[0], file, aliasField.getText());
        jceWinCertificateChainFile.setPassword(passwordField.getPassword());
        PKCS7CertifcateChainFile pkcs7CertifcateChainFile =
            new PKCS7CertifcateChainFile(file);
        PEMCertificateChainFile pemCertificateChainFile =
            new PEMCertificateChainFile(file);
        RawCertificateFile rawCertificateFile =
            new RawCertificateFile(file);

        // Array order is PEM, the two JCE variants, PKCS7, then raw; only the JCE entries carry
        // the alias and password, the other three get just the file.
        return new CertificateChainImporter[] {
            pemCertificateChainFile,
            jcePosixCertificateChainFile,
            jceWinCertificateChainFile,
            pkcs7CertifcateChainFile,
            rawCertificateFile,
        };
    }
    
    /** @see com.elrorio.util.gui.tools.WizardPanel#isCorrect() */
    public boolean isCorrect() {
        try {
            // Only the file field is checked, so password and alias may be left empty; notEmpty
            // throws VerificationException when the field has no text.
            ComponentVerifier.notEmpty(fileField, emptyFileMessage);
            return true;
        } catch (VerificationException e) {
            // The catch shows the exception message under errorTitle, moves focus to the component
            // the exception names, and returns false.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Called once per panel from the browseButton initializer; the chooser gets a localized title
     * and a single filter built from filterDescription and fileExtensions.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
        fileChooser.setFileFilter(
            new SimpleFileFilter(new StringResource(context, filterDescription).toString(), fileExtensions));
        return fileChooser;
    }

    private void initLabels() {
        fileLabel.setText(new StringResource(context, fileLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());

        // Header title and description are resolved the same way as the labels.
        headerPanel.setHeader(new StringResource(context, title).toString(),
            new StringResource(context, description).toString());
    }

    private void layoutFields() {
        // contentPanel is the StandardPanel handed to super in the constructor, so this cast
        // holds.
        final StandardPanel panel = ((StandardPanel)contentPanel);

        // Rows appear in call order; the third argument gives the file row a trailing browse
        // button, and finish is called only after the last row is added.
        panel.addTextField(fileLabel, fileField, browseButton);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(aliasLabel, aliasField);

        panel.finish();
    }

    static {
        // Every key, provider name and extension is assigned here at class load, before any
        // instance exists, because field initializers, createFileChooser and getImporters read
        // them.
        emptyFileMessage = decodeString(decodeChars(""));
        title = decodeString(decodeChars(""));
        chooserTitle = decodeString(decodeChars(""));
        passwordLabelText = decodeString(decodeChars(""));
        aliasLabelText = decodeString(decodeChars(""));
        filterDescription = decodeString(decodeChars(""));
        fileLabelText = decodeString(decodeChars(""));
        providerNames[0] = decodeString(decodeChars(""));
        providerNames[1] = decodeString(decodeChars(""));
        providerNames[2] = decodeString(decodeChars(""));
        // Seven extension entries, handed to SimpleFileFilter in createFileChooser.
        fileExtensions = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
        description = decodeString(decodeChars(""));
        browseButtonText = decodeString(decodeChars(""));
        errorTitle = decodeString(decodeChars(""));
    }

    /**
     * Turns the literal into a char array; a one-character literal gets one extra XOR with a fixed
     * mask before decodeString applies its per-position keys, longer literals pass through
     * unchanged.
     */
    private static char[] decodeChars(String text) {
        char[] result = text.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0xf);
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
                    key = 10;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    
}
