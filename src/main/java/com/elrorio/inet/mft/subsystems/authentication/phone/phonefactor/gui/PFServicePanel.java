/*
 * A Swing settings panel that collects a license directory, a password with its confirmation and
 * an international-calls flag, and shows a read-only page whose links open in a browser. It is a
 * passive view: init, submit and the browse button all hand control to the listener, which reads
 * the fields through the getters and calls back the error, directory-selection and progress
 * methods. Resource keys, layout constraints and resource paths are taken by position from the
 * static string table. The constructor builds every component before initComponents wires
 * listeners, lays them out, sets their localized texts and finally loads the page.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.ServiceException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.browser.CompoundBrowserFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressBarDialog;
import com.elrorio.util.gui.windows.FileSelectionDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

/**
 * Serves two roles: PFServiceView, which the listener uses to read and write fields and report
 * errors, and JComponentSubview, which the host uses to init, submit and embed the panel.
 */
public class PFServicePanel extends JPanel implements PFServiceView, PhoneAuthenticationPanel.JComponentSubview {
    /**
     * Each entry is built at class initialization by passing its literal through toXorChars and
     * then decode; members select entries by index, so reordering them changes which key or
     * constraint every call uses.
     */
    private static final String[] strings = {
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) };
    private static final Icon ICON = new ImageIcon(PFServicePanel.class.getClassLoader().getResource(decode(toXorChars(""))), "");

    /**
     * Receives every init, submit and browse action; the panel itself does no validation.
     */
    private final PFServiceView.Listener listener;
    private final Resources resources;
    private final JLabel licenseDirectoryLabel;
    private final JTextField licenseDirectoryField;
    private final JButton selectLicenseDirectoryButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel passwordConfirmationLabel;
    private final JPasswordField passwordConfirmationField;
    private final JCheckBox internationalCallsAllowedBox;
    private final JLabel advertisementLabel;
    private final JTextPane advertisementPane;
    /**
     * Created once per panel, so every applyingView() call returns the same dialog instance.
     */
    private final LongTaskView applyingView;

    /**
     * Assert.notNull rejects a null listener before any component is built. resources must be
     * assigned before the ProgressBarDialog, which is given it.
     */
    public PFServicePanel(PFServiceView.Listener listener) {
        super();
        Assert.notNull(listener);
        this.listener = listener;

        this.resources = new Resources(strings[24]);
        this.licenseDirectoryLabel = new JLabel();
        this.licenseDirectoryField = new JTextField();
        this.selectLicenseDirectoryButton = new JButton();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.passwordConfirmationLabel = new JLabel();
        this.passwordConfirmationField = new JPasswordField();
        this.internationalCallsAllowedBox = new JCheckBox();
        this.advertisementLabel = new JLabel(ICON, SwingConstants.TRAILING);
        this.advertisementPane = new JTextPane();
        this.applyingView = new ProgressBarDialog(this, resources, strings[25]);

        setName(strings[23]);
        initComponents();
    }

    public String getLicenseDirectory() {
        return licenseDirectoryField.getText();
    }

    public void setLicenseDirectory(String directory) {
        licenseDirectoryField.setText(directory);
    }

    /**
     * Copies the field's char array into a String on each call.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getPasswordConfirmation() {
        return new String(passwordConfirmationField.getPassword());
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        passwordConfirmationField.setText(passwordConfirmation);
    }

    public boolean isInternationalCallsAllowed() {
        return internationalCallsAllowedBox.isSelected();
    }

    public void setInternationalCallsAllowed(boolean allowed) {
        internationalCallsAllowedBox.setSelected(allowed);
    }

    public String getSubmitTaskTitle() {
        return resources.getString(strings[4]);
    }

    /**
     * Each error method shows a dialog and then moves focus to the field at fault so the user can
     * correct it directly.
     */
    public void showBadLicenseDirectoryError() {
        MessageDialog.showError(this, resources.getString(strings[2]), resources.getString(strings[5]));
        licenseDirectoryField.requestFocus();
    }

    public void showBadPasswordError() {
        MessageDialog.showError(this, resources.getString(strings[2]), resources.getString(strings[3]));
        passwordField.requestFocus();
    }

    public void showPasswordsNotEqualError() {
        MessageDialog.showError(this, resources.getString(strings[2]), resources.getString(strings[13]));
        passwordConfirmationField.requestFocus();
    }

    /**
     * A CancellationException from the directory dialog is not caught here, so it reaches the
     * caller unchanged.
     */
    public String selectLicenseDirectory() throws CancellationException {
        return FileSelectionDialog.getDirectory(this, resources.getString(strings[0]), resources.getString(strings[1])).getAbsolutePath();
    }

    public LongTaskView applyingView() {
        return applyingView;
    }

    public boolean init(ServiceDescriptor descriptor) {
        return listener.onInit(this, descriptor);
    }

    /**
     * Any exception from the listener, checked or unchecked, reaches the caller wrapped in a new
     * ServiceException, so callers handle only that type.
     */
    public ServiceDescriptor submit(EventContext context, String serviceType, ServiceDescriptor descriptor) throws ServiceException {
        try {
            return listener.onSubmit(this, context, serviceType, descriptor);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    public JComponent asJComponent() {
        return this;
    }

    /**
     * Listeners are attached and components added before initComponentsI18n runs, so the text
     * setters act on components that are already in place.
     */
    private void initComponents() {
        //---- selectLicenseDirectoryButton ----
        selectLicenseDirectoryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PFServicePanel.this.selectLicenseDirectoryButtonActionPerformed();
            }
        });

        //======== this ========
        setLayout(new BorderLayout());

        //======== advertisementPanel ========
        JPanel advertisementPanel = new JPanel(new MigLayout("", strings[21], strings[22]));
        {
            //---- licenseDirectoryLabel ----
            advertisementPanel.add(licenseDirectoryLabel);

            //---- licenseDirectoryField ----
            advertisementPanel.add(licenseDirectoryField);

            //---- selectLicenseDirectoryButton ----
            advertisementPanel.add(selectLicenseDirectoryButton, strings[17]);

            //---- passwordLabel ----
            advertisementPanel.add(passwordLabel);

            //---- passwordField ----
            advertisementPanel.add(passwordField, strings[20]);

            //---- passwordConfirmationLabel ----
            advertisementPanel.add(passwordConfirmationLabel);

            //---- passwordConfirmationField ----
            advertisementPanel.add(passwordConfirmationField, strings[20]);

            //---- internationalCallsAllowedBox ----
            advertisementPanel.add(internationalCallsAllowedBox, strings[18]);

            //---- advertisementPane ----
            advertisementPane.setEditable(false);
            // Non-opaque, so the panel's background shows through the text.
            advertisementPane.setOpaque(false);
            advertisementPane.addHyperlinkListener(new HyperlinkListener() {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    PFServicePanel.this.advertisementPaneHyperlinkUpdate(e);
                }
            });
            advertisementPanel.add(advertisementPane, strings[16]);
        }
        // The whole form is added to this BorderLayout panel as a single child.
        add(advertisementPanel, strings[19]);

        setBorder(UITools.createRecommendedBorder());
        initComponentsI18n();
    }

    private void advertisementPaneHyperlinkUpdate(HyperlinkEvent e) {
        // Hover enter and exit events are ignored; only a click opens the link.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
        try {
            // Any failure to open a browser is reported in an error dialog that includes the URL
            // and the exception text.
            CompoundBrowserFactory.defaultFactory().create().display(e.getURL());
        } catch (Exception e1) {
            MessageDialog.showError(this, resources.getString(strings[14]), resources.getString(strings[15], e.getURL(), e1.toString()));
        }
    }

    /**
     * Sets the label texts and the button mnemonic from the resource bundle, then loads the page
     * last.
     */
    private void initComponentsI18n() {
        licenseDirectoryLabel.setText(resources.getString(strings[11]));
        selectLicenseDirectoryButton.setText(resources.getString(strings[6]));
        selectLicenseDirectoryButton.setMnemonic(resources.getChar(strings[10]));
        passwordLabel.setText(resources.getString(strings[9]));
        passwordConfirmationLabel.setText(resources.getString(strings[8]));
        internationalCallsAllowedBox.setText(resources.getString(strings[7]));
        advertisementLabel.setText(resources.getString(strings[12]));

        setAdvertisement();
    }

    private void setAdvertisement() {
        try {
            // The page is resolved relative to this class; if loading throws IOException, a plain
            // localized text is shown instead.
            advertisementPane.setPage(getClass().getResource(strings[26]));
        } catch (IOException e) {
            advertisementPane.setText(resources.getString(strings[12]));
        }
    }

    /**
     * Only the listener decides what happens next, typically by calling selectLicenseDirectory and
     * setLicenseDirectory.
     */
    private void selectLicenseDirectoryButtonActionPerformed() {
        listener.onSelectLicenseDirectory(this);
    }

    // Removes the position-dependent XOR mask from a string table entry.
    private static String decode(char[] chars) {
        // The mask cycles with period 5 on the index: for example 'A' (65) at index 0 becomes 65
        // XOR 109 = 44, and index 5 uses 109 again. Because XOR undoes itself, masking twice
        // restores the input.
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 109;
                    break;
                case 1:
                    chars[i] ^= 123;
                    break;
                case 2:
                    chars[i] ^= 113;
                    break;
                case 3:
                    chars[i] ^= 93;
                    break;
                default:
                    chars[i] ^= 120;
            }
        }

        // The array is changed in place; interning makes equal results share one String instance.
        return (new String(chars)).intern();
    }

    /**
     * A one-char value gets an extra XOR with 120 before decode. For 'A' (65): 65 XOR 120 = 57,
     * and decode then gives 57 XOR 109 = 84.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 120;
        }

        return chars;
    }
}
