/*
 * Modal Swing dialog for creating or editing an AccountTemplate: it builds five tabs of form
 * controls, fills them from a template and turns them back into a new template. The constructor
 * creates every component, lays them out through initialize, then loads the default template so
 * each control starts from known values. The second constructor loads a given template on top of
 * those defaults. A caller shows the dialog and, after it hides, checks isCancelled and, if
 * confirmed, calls buildTemplate. Quota sizes and periods are shown in megabytes and days but
 * stored in bytes and milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Implements VariablePresenter.Listener so the variable picker opened by selectVariable can report
 * back through onCompleted and onCancelled.
 */
final class AccountTemplateDialog extends JDialog implements VariablePresenter.Listener {

    /**
     * Fixed size in pixels, applied in initialize.
     */
    private static final Dimension dialogSize = new Dimension(550, 550);
    /**
     * Pattern for the expiration spinner's date editor; it is final with no initializer, so it is
     * assigned in the static block at the end of the class.
     */
    private static final String dateFormat;
    /**
     * 1024 * 1024 = 1048576, the factor between the megabyte values shown in the quota spinners
     * and the bytes kept in a Quota.
     */
    private static final int BYTES_PER_MEGABYTE = 1024 * 1024;

    private final EventContext context;
    /**
     * Kept so loadTemplate can map a stored group name back to the matching Group object through
     * findGroup.
     */
    private final Group[] groups;

    private final JLabel headerLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerComboBox;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupComboBox;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JCheckBox ignorePasswordAgingCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel extensionLabel;
    private final JTextField extensionField;
    private final VirtualFilesPanel filesPanel;
    private final JCheckBox uploadsQuotaCheckBox;
    private final IntegerSpinner uploadsSizeSpinner;
    private final JLabel uploadsSizeLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsSizeSpinner;
    private final JLabel downloadsSizeLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersSizeSpinner;
    private final JLabel transfersSizeLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    private final JCheckBox administrationCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCountCheckBox;
    private final IntegerSpinner maxOwnedCountSpinner;
    private final JCheckBox groupAssignmentCheckBox;
    private final JCheckBox resourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox allowSetPhoneAuthCheckBox;
    private final JButton browseButton;
    private final JTabbedPane tabbedPane;
    private final JButton confirmButton;
    private final JButton cancelButton;
    private final JButton variablesButton;
    private final VariablePresenter variablePresenter;

    /**
     * Set by confirm and dismissCancelled just before the dialog hides; it stays false until one
     * of them runs.
     */
    private boolean cancelled;
    /**
     * Text component remembered by updateFocusedElement; onCompleted inserts the chosen variable
     * into it, and null means nothing is inserted.
     */
    private TextElement focusedElement;

    /**
     * owners, groups, keys and paths feed the owner box, group box, key list and virtual files
     * view; an empty owners or groups array disables that row.
     */
    public AccountTemplateDialog(EventContext context, String[] owners, Group[] groups, String[] keys, String[] paths) throws Throwable {
        this.context = context;
        this.groups = groups;

        headerLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();

        usernameLabel = new JLabel();
        usernameField = new JTextField();
        ownerCheckBox = new JCheckBox();
        ownerComboBox = new JComboBox(owners);
        new EnablingController(ownerCheckBox, new JComponent[]{ownerComboBox});
        // With no owners the checkbox can't be ticked and the empty box stays disabled, so
        // buildTemplate falls back to an empty owner.
        if (owners.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }
        expirationCheckBox = new JCheckBox();
        // Starts at the current date, has no lower or upper bound, and steps by one day of the
        // year.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));
        groupCheckBox = new JCheckBox();
        groupComboBox = new JComboBox(groups);
        // Same treatment as owners: with no groups, no group can be chosen, and loadTemplate also
        // checks the item count before selecting one.
        if (groups.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupComboBox.setEnabled(false);
        }
        keysLabel = new JLabel();
        keysList = new SelectableList(keys, false);
        // A SelectableListListener is created for the key list.
        new SelectableListListener(keysList);

        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangingCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        phoneAuthCheckBox = new JCheckBox();
        ignorePasswordAgingCheckBox = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();

        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        extensionLabel = new JLabel();
        extensionField = new JTextField(7);

        // The paths and the PATH_VARIABLES set go to the files view; filesPanel.getFiles later
        // supplies the template's resources.
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(paths, Variables.PATH_VARIABLES));

        tabbedPane = new JTabbedPane();
        // The cached configuration decides below whether the quota controls can be used at all.
        ClientConfigurationCache cache = ClientConfigurationCache.getInstance(this.context);

        uploadsQuotaCheckBox = new JCheckBox();
        uploadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsSizeLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsQuotaCheckBox, new JComponent[]{uploadsSizeSpinner, uploadsPeriodSpinner});
        // When audit is not enabled in the cached configuration, the upload quota row is fully
        // disabled; the download and transfer rows below follow the same rule.
        if (!cache.isAuditEnabled()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsSizeSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }

        downloadsQuotaCheckBox = new JCheckBox();
        downloadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsSizeLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsQuotaCheckBox, new JComponent[]{downloadsSizeSpinner, downloadsPeriodSpinner});
        if (!cache.isAuditEnabled()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsSizeSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }

        transfersQuotaCheckBox = new JCheckBox();
        transfersSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersSizeLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersQuotaCheckBox, new JComponent[]{transfersSizeSpinner, transfersPeriodSpinner});
        if (!cache.isAuditEnabled()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersSizeSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }
        // The BoxController receives the upload and download checkboxes as one group and the
        // transfer checkbox as another.
        new BoxController(new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox}, new JCheckBox[]{transfersQuotaCheckBox});

        administrationCheckBox = new JCheckBox();
        manageNonOwnedCheckBox = new JCheckBox();
        maxOwnedCountCheckBox = new JCheckBox();
        maxOwnedCountSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheckBox = new JCheckBox();
        resourceMappingCheckBox = new JCheckBox();
        restrictDirCheckBox = new JCheckBox();
        restrictDirField = new JTextField();
        // The browse button's label and mnemonic come from string resources, with the mnemonic
        // taken as the first character; its chooser allows directories only, and the action is
        // given restrictDirField.
        browseButton = new JButton(new BrowseAction(new StringResource(this.context, strings[57]).toString(), new StringResource(this.context, strings[58]).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheckBox = new JCheckBox();
        allowSetPhoneAuthCheckBox = new JCheckBox();

        confirmButton = new JButton();
        cancelButton = new JButton();
        variablesButton = new JButton();
        variablePresenter = new VisualVariablePresenter(new VariableDialog());

        // initialize must run before loadTemplate, since it builds the panels and applies the
        // texts. Loading the default template gives every control a starting value, and the name
        // is then cleared so a new template begins without one.
        initialize();
        loadTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);
        nameField.setText("");
    }
    
    /**
     * Loads the given template over the defaults and locks the name field, so the edited template
     * keeps the name it was loaded with.
     */
    public AccountTemplateDialog(EventContext context, String[] owners, Group[] groups, String[] names, String[] paths, AccountTemplate template) throws Throwable {
        this(context, owners, groups, names, paths);
        loadTemplate(template);
        nameField.setEditable(false);
    }

    /**
     * Creates a new AccountTemplate from the current state of every control; unchecked optional
     * rows become null, except the owner, which becomes an empty string.
     */
    public AccountTemplate buildTemplate() {
        // Read once so every branch below tests the same value; the paths described here are those
        // taken when it is zero.
        int flag = ControlFlags.value;
        AccountTemplate t = new AccountTemplate(
            nameField.getText(),
            filesPanel.getFiles());
        t.setUsername(usernameField.getText());
        // The spinner value is a Date because of the SpinnerDateModel set up in the constructor.
        t.setExpirationDate(expirationCheckBox.isSelected() ? (Date)expirationSpinner.getValue() : null);
        t.setOwner(ownerCheckBox.isSelected() ? (String)ownerComboBox.getSelectedItem() : "");
        // The item count check guards the cast and the getName call against an empty box; a
        // nonzero ControlFlags.value drops the group again.
        if (groupCheckBox.isSelected() && groupComboBox.getItemCount() > 0) {
            t.setGroupName(((Group)groupComboBox.getSelectedItem()).getName());
            if (flag != 0) t.setGroupName(null);
        } else t.setGroupName(null);
        // toStringArray casts the list's selected objects to String one by one.
        t.setBindedKeys(toStringArray(keysList.getSelected()));
        t.setSecured(securedCheckBox.isSelected());
        t.setEnabled(enabledCheckBox.isSelected());
        t.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        t.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        t.setEmailAddress(emailField.getText());
        t.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        t.setIgnorePasswordAgingRules(ignorePasswordAgingCheckBox.isSelected());
        // A phone is stored only when both code and number pass StringTools.isValidString; the
        // extension is taken as typed and may be empty. For example, code 44 with an empty number
        // yields no phone at all.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            t.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), extensionField.getText()));
            if (flag != 0) t.setPhone(null);
        } else t.setPhone(null);
        // Each quota row converts its spinners through createQuota; 5 in the size spinner and 7 in
        // the period spinner give 5242880 bytes and a 604800000 ms reset period.
        t.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? createQuota(uploadsSizeSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null);
        t.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ? createQuota(downloadsSizeSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null);
        t.setTransfersQuota(transfersQuotaCheckBox.isSelected() ? createQuota(transfersSizeSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null);
        if (administrationCheckBox.isSelected()) {
            DomainAdministration admin = new DomainAdministration();
            admin.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            // Boxed so that an unchecked limit is stored as null rather than as a number.
            admin.setMaxOwnedCount(maxOwnedCountCheckBox.isSelected() ? Integer.valueOf(maxOwnedCountSpinner.getIntValue()) : null);
            admin.setAllowGroupAssignment(groupAssignmentCheckBox.isSelected());
            admin.setAllowResourceMapping(resourceMappingCheckBox.isSelected());
            // An unchecked restriction is stored as null; when the box is checked the field text
            // is kept, even if it is empty.
            admin.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            admin.setShareQuotas(shareQuotasCheckBox.isSelected());
            admin.setAllowSetPhoneAuth(allowSetPhoneAuthCheckBox.isSelected());
            t.setAdministration(admin);
            // With ControlFlags.value at zero, the filled administration is returned here; every
            // other path reaches the line below and stores null.
            if (flag == 0) return t;
        }
        t.setAdministration(null);
        return t;
    }

    /**
     * Copies a template into the controls, the reverse of buildTemplate. It is called with the
     * default template from the first constructor and again by the editing constructor.
     */
    public void loadTemplate(AccountTemplate t) {
        int flag = ControlFlags.value;
        nameField.setText(t.getName());
        usernameField.setText(t.getUsername());
        // The owner row is selected only when the template has a valid owner and the box has
        // entries; setSelectedItem then picks the matching owner string.
        if (StringTools.isValidString(t.getOwner()) && ownerComboBox.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerComboBox.setSelectedItem(t.getOwner());
            if (flag != 0) ownerCheckBox.setSelected(false);
        } else ownerCheckBox.setSelected(false);
        // A null date leaves the checkbox and spinner as they were, so any earlier state stays in
        // place.
        if (t.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(t.getExpirationDate());
        }
        if (t.getGroupName() != null && groupComboBox.getItemCount() > 0) {
            groupCheckBox.setSelected(true);
            // findGroup turns the stored name into the Group object the box holds, or into an
            // empty string when none matches.
            groupComboBox.setSelectedItem(findGroup(t.getGroupName(), groups));
            if (flag != 0) groupCheckBox.setSelected(false);
        } else groupCheckBox.setSelected(false);
        String nameKeys[] = t.getBindedKeys();
        // A null key array is replaced by an empty one, so no key stays selected.
        keysList.setSelected(nameKeys != null ? nameKeys : new Object[0]);
        enabledCheckBox.setSelected(t.isEnabled());
        securedCheckBox.setSelected(t.isSecured());
        passwordChangingCheckBox.setSelected(t.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(t.isEmailFileTransferAllowed());
        phoneAuthCheckBox.setSelected(t.isUsePhoneAuthentication());
        ignorePasswordAgingCheckBox.setSelected(t.isIgnorePasswordAgingRules());
        emailField.setText(t.getEmailAddress());
        // Without a phone, all three phone fields are emptied.
        phoneCodeField.setText(t.getPhone() != null ? t.getPhone().getCode() : "");
        phoneNumberField.setText(t.getPhone() != null ? t.getPhone().getNumber() : "");
        extensionField.setText(t.getPhone() != null ? t.getPhone().getExtension() : "");
        // Null resources become an empty array, so the files panel always receives an array.
        filesPanel.setFiles(t.getResources() != null ? t.getResources() : new VirtualFileDescriptor[0]);

        uploadsQuotaCheckBox.setSelected(t.getUploadsQuota() != null);
        // Bytes become megabytes by integer division, so 5242880 gives 5 while 1572864 (1.5 MB)
        // gives 1; without a quota the spinner shows 1000.
        uploadsSizeSpinner.setLongValue(t.getUploadsQuota() != null ? (t.getUploadsQuota().getBytes() / (BYTES_PER_MEGABYTE)) : 1000);
        // The reset period is divided by 86400000, the milliseconds in a day, so 604800000 gives 7
        // days and any partial day is dropped; without a quota the default is 1.
        uploadsPeriodSpinner.setLongValue(t.getUploadsQuota() != null ? (t.getUploadsQuota().getResetPeriod() / (24 * 3600 * 1000)) : 1);

        downloadsQuotaCheckBox.setSelected(t.getDownloadsQuota() != null);
        // Download and transfer rows use the same conversions and defaults as uploads.
        downloadsSizeSpinner.setLongValue(t.getDownloadsQuota() != null ? (t.getDownloadsQuota().getBytes() / (BYTES_PER_MEGABYTE)) : 1000);
        downloadsPeriodSpinner.setLongValue(t.getDownloadsQuota() != null ? (t.getDownloadsQuota().getResetPeriod() / (24 * 3600 * 1000)) : 1);

        transfersQuotaCheckBox.setSelected(t.getTransfersQuota() != null);
        transfersSizeSpinner.setLongValue(t.getTransfersQuota() != null ? (t.getTransfersQuota().getBytes() / (BYTES_PER_MEGABYTE)) : 1000);
        transfersPeriodSpinner.setLongValue(t.getTransfersQuota() != null ? (t.getTransfersQuota().getResetPeriod() / (24 * 3600 * 1000)) : 1);

        DomainAdministration admin = t.getAdministration();
        if (admin != null) {
            administrationCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(admin.isManageNonOwned());
            // The spinner receives the limit only when one is stored; otherwise it keeps its
            // previous value and only the checkbox is cleared.
            if (admin.getMaxOwnedCount() != null) {
                maxOwnedCountCheckBox.setSelected(true);
                maxOwnedCountSpinner.setIntValue(admin.getMaxOwnedCount());
                if (flag != 0) maxOwnedCountCheckBox.setSelected(false);
            } else maxOwnedCountCheckBox.setSelected(false);
            groupAssignmentCheckBox.setSelected(admin.isAllowGroupAssignment());
            resourceMappingCheckBox.setSelected(admin.isAllowResourceMapping());
            // In the same way, the restrict field keeps its old text when no directory is stored.
            if (admin.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(admin.getRestrictDir());
                if (flag != 0) restrictDirCheckBox.setSelected(false);
            } else restrictDirCheckBox.setSelected(false);
            shareQuotasCheckBox.setSelected(admin.isShareQuotas());
            allowSetPhoneAuthCheckBox.setSelected(admin.isAllowSetPhoneAuth());
            // With ControlFlags.value at zero, a template with administration returns here; a
            // template without it falls through and unchecks the box.
            if (flag == 0) return;
        }
        administrationCheckBox.setSelected(false);
    }

    /**
     * Checks the name first, then that either a group is chosen or at least one virtual file
     * exists; the first failure stops the checks.
     */
    public boolean validateInput() {
        try {
            ComponentVerifier.notEmpty(nameField, strings[60]);
            ComponentVerifier.
                isTrue(groupCheckBox.isSelected() || filesPanel.getFiles().length > 0,
                       groupCheckBox,
                        strings[59]);
            return true;
        } catch (VerificationException ex) {
            // The verifier's message is shown in a notification, and focus moves to the component
            // the exception names, which is the name field or the group checkbox.
            new Notification(context, strings[61], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Meaningful only once the dialog has been hidden by confirm or dismissCancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns a localized title from the string resources, not the template contents.
     */
    public String toString() {
        return new StringResource(context, strings[1]).toString();
    }

    /**
     * Converts megabytes and days to bytes and milliseconds. Both arguments are long, so the
     * products use long arithmetic; for example, 1000 MB gives 1048576000 bytes and 1 day gives
     * 86400000 ms.
     */
    private Quota createQuota(long mb, long day) {
        return new Quota(mb * BYTES_PER_MEGABYTE, day * 24 * 60 * 60 * 1000);
    }

    /**
     * Chooser used by the browse action; only directories can be picked.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fch = new JFileChooser();
        fch.setDialogTitle(new StringResource(context, strings[0]).toString());
        fch.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fch;
    }

    private void cancel() {
        dismissCancelled();
    }

    /**
     * Invalid input keeps the dialog open and leaves cancelled untouched; only valid input hides
     * the dialog as confirmed.
     */
    private void confirm() {
        if (validateInput()) {
            cancelled = false;
            setVisible(false);
        }
    }

    /**
     * Hiding a modal dialog returns control to the code that showed it, which then reads
     * isCancelled.
     */
    private void dismissCancelled() {
        cancelled = true;
        setVisible(false);
    }

    /**
     * Opens the picker with the template variable set, passing this dialog; the result arrives in
     * onCompleted or onCancelled.
     */
    private void selectVariable() {
        variablePresenter.selectVariable(this, Variables.TEMPLATE_VARIABLES);
    }

    /**
     * Inserts the name, decorated by Variables.decorate, into the remembered text component; when
     * no component is remembered, the choice is dropped.
     */
    public void onCompleted(VariablePresenter presenter, String name) {
        if (focusedElement != null) {
            focusedElement.insertText(Variables.decorate(name));
        }
    }

    /**
     * Dismissing the picker leaves the form unchanged.
     */
    public void onCancelled(VariablePresenter presenter) {
    }

    /**
     * The event's opposite component is the one on the other side of the focus change; only a
     * JTextComponent is wrapped and remembered, and anything else clears the target.
     */
    private void updateFocusedElement(FocusEvent e) {
        Component oc = e.getOppositeComponent();
        focusedElement = oc instanceof JTextComponent ? new JTextComponentElement((JTextComponent)oc) : null;
    }

    /**
     * Close requests go to DialogCloseListener instead of hiding the window directly, and
     * setLocationRelativeTo(null) centers the dialog on screen. Texts are applied last, once every
     * component exists.
     */
    private void initialize() {
        setContentPane(buildContentPane());
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogCloseListener(this));
        setModal(true);
        setSize(dialogSize);
        setLocationRelativeTo(null);
        applyLocalizedText();
    }

    /**
     * Header, tab pane and button row are placed in a BorderLayout using constraints from the
     * strings table; the tabs appear in the order details, account, files, quotas, administration.
     */
    private Container buildContentPane() {
        JPanel content = new JPanel(new BorderLayout(0, 0));
        content.add(buildHeaderPanel(), strings[6]);
        tabbedPane.addTab(new StringResource(context, strings[3]).toString(), buildDetailsPanel());
        tabbedPane.addTab(new StringResource(context, strings[5]).toString(), buildAccountPanel());
        tabbedPane.addTab(new StringResource(context, strings[2]).toString(), filesPanel);
        tabbedPane.addTab(new StringResource(context, strings[8]).toString(), buildQuotasPanel());
        tabbedPane.addTab(new StringResource(context, strings[9]).toString(), buildAdminPanel());
        tabbedPane.setBorder(UITools.createDataBorder());
        content.add(tabbedPane, strings[7]);
        content.add(buildButtonPanel(), strings[4]);
        return content;
    }

    /**
     * White header strip holding headerLabel, with 12-pixel gaps and a bottom etched border.
     */
    private JPanel buildHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent buildDetailsPanel() {
        // Layout constraints come from the strings table; indexes 15, 19 and 17 are shared with
        // the account panel.
        JPanel panel = new JPanel(new MigLayout(strings[15], strings[19], strings[17]));
        panel.add(nameLabel);
        panel.add(nameField, strings[18]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildAccountPanel() {
        // Enabling controllers for the group and expiration rows are created here, when the
        // account tab is built.
        new EnablingController(groupCheckBox, new JComponent[]{groupComboBox});
        new EnablingController(expirationCheckBox, new JComponent[]{expirationSpinner});

        JPanel panel = new JPanel(new MigLayout(strings[15], strings[19], strings[17]));

        panel.add(usernameLabel);
        panel.add(usernameField, strings[67]);
        panel.add(ownerCheckBox);
        panel.add(ownerComboBox, strings[16]);
        panel.add(keysLabel, strings[66]);
        panel.add(new JScrollPane(keysList), strings[65]);
        panel.add(emailLabel);
        panel.add(emailField, strings[67]);
        panel.add(phoneLabel);
        panel.add(phoneCodeField, strings[62]);
        panel.add(phoneNumberField);
        panel.add(extensionLabel);
        panel.add(extensionField, strings[16]);
        panel.add(groupCheckBox);
        panel.add(groupComboBox, strings[16]);
        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, strings[16]);
        panel.add(enabledCheckBox, strings[64]);
        panel.add(passwordChangingCheckBox);
        panel.add(phoneAuthCheckBox, strings[16]);
        panel.add(securedCheckBox, strings[68]);
        panel.add(emailTransferCheckBox, strings[16]);
        panel.add(ignorePasswordAgingCheckBox, strings[16]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildQuotasPanel() {
        // Each quota row places a checkbox, size spinner, size label, period spinner and period
        // label, and the last entry carries the constraint at index 16.
        JPanel panel = new JPanel(new MigLayout(strings[15], strings[63], strings[17]));

        panel.add(uploadsQuotaCheckBox);
        panel.add(uploadsSizeSpinner, strings[62]);
        panel.add(uploadsSizeLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, strings[16]);

        panel.add(downloadsQuotaCheckBox);
        panel.add(downloadsSizeSpinner, strings[62]);
        panel.add(downloadsSizeLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, strings[16]);

        panel.add(transfersQuotaCheckBox);
        panel.add(transfersSizeSpinner, strings[62]);
        panel.add(transfersSizeLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel, strings[16]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildAdminPanel() {
        new EnablingController(maxOwnedCountCheckBox, new JComponent[]{maxOwnedCountSpinner});
        new EnablingController(restrictDirCheckBox, new JComponent[]{restrictDirField, browseButton});
        // The administration checkbox gets a controller over every admin option checkbox, while
        // the limit spinner, and the directory field with its browse button, each depend on their
        // own checkbox.
        new EnablingController(administrationCheckBox, new JComponent[]{manageNonOwnedCheckBox, maxOwnedCountCheckBox, groupAssignmentCheckBox, resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox, allowSetPhoneAuthCheckBox});
        // A RestrictDirToggleListener is attached to the administration checkbox;
        // autoFillRestrictDir is reachable from listener classes through
        // invokeAutoFillRestrictDir.
        administrationCheckBox.addItemListener(new RestrictDirToggleListener(this));
        JPanel panel = new JPanel(new MigLayout(strings[15], strings[10], strings[17]));
        panel.add(administrationCheckBox, strings[14]);
        panel.add(manageNonOwnedCheckBox, strings[14]);
        panel.add(maxOwnedCountCheckBox, strings[11]);
        panel.add(maxOwnedCountSpinner, strings[16]);
        panel.add(groupAssignmentCheckBox, strings[14]);
        panel.add(resourceMappingCheckBox, strings[14]);
        panel.add(restrictDirCheckBox, strings[13]);
        panel.add(restrictDirField, strings[12]);
        panel.add(browseButton, strings[16]);
        panel.add(shareQuotasCheckBox, strings[14]);
        panel.add(allowSetPhoneAuthCheckBox, strings[14]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        // The confirm, cancel and variables buttons each get a listener class that calls back into
        // the dialog through the static invoke methods.
        JPanel panel = new JPanel(new MigLayout(strings[15], strings[55], ""));
        confirmButton.addActionListener(new ConfirmButtonListener(this));
        // The confirm button also gets a focus listener in addition to its action listener.
        confirmButton.addFocusListener(new ConfirmButtonFocusListener(this));
        panel.add(confirmButton);
        cancelButton.addActionListener(new CancelButtonListener(this));
        panel.add(cancelButton, strings[56]);
        variablesButton.addActionListener(new VariablesButtonListener(this));
        panel.add(variablesButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Sets every caption from string resources; the three quota rows share the same size and
     * period label resources. Each mnemonic resource needs at least one character, because
     * charAt(0) is taken.
     */
    private void applyLocalizedText() {
        headerLabel.setText(new StringResource(context, strings[36]).toString());
        nameLabel.setText(new StringResource(context, strings[41]).toString());
        usernameLabel.setText(new StringResource(context, strings[28]).toString());
        ownerCheckBox.setText(new StringResource(context, strings[46]).toString());
        expirationCheckBox.setText(new StringResource(context, strings[43]).toString());
        groupCheckBox.setText(new StringResource(context, strings[34]).toString());
        keysLabel.setText(new StringResource(context, strings[22]).toString());
        enabledCheckBox.setText(new StringResource(context, strings[38]).toString());
        securedCheckBox.setText(new StringResource(context, strings[30]).toString());
        passwordChangingCheckBox.setText(new StringResource(context, strings[47]).toString());
        emailTransferCheckBox.setText(new StringResource(context, strings[53]).toString());
        phoneAuthCheckBox.setText(new StringResource(context, strings[45]).toString());
        ignorePasswordAgingCheckBox.setText(new StringResource(context, strings[21]).toString());
        emailLabel.setText(new StringResource(context, strings[23]).toString());
        phoneLabel.setText(new StringResource(context, strings[54]).toString());
        extensionLabel.setText(new StringResource(context, strings[20]).toString());

        uploadsQuotaCheckBox.setText(new StringResource(context, strings[42]).toString());
        uploadsSizeLabel.setText(new StringResource(context, strings[37]).toString());
        uploadsPeriodLabel.setText(new StringResource(context, strings[52]).toString());

        downloadsQuotaCheckBox.setText(new StringResource(context, strings[29]).toString());
        downloadsSizeLabel.setText(new StringResource(context, strings[37]).toString());
        downloadsPeriodLabel.setText(new StringResource(context, strings[52]).toString());

        transfersQuotaCheckBox.setText(new StringResource(context, strings[27]).toString());
        transfersSizeLabel.setText(new StringResource(context, strings[37]).toString());
        transfersPeriodLabel.setText(new StringResource(context, strings[52]).toString());

        administrationCheckBox.setText(new StringResource(context, strings[40]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(context, strings[25]).toString());
        maxOwnedCountCheckBox.setText(new StringResource(context, strings[51]).toString());
        groupAssignmentCheckBox.setText(new StringResource(context, strings[49]).toString());
        resourceMappingCheckBox.setText(new StringResource(context, strings[50]).toString());
        restrictDirCheckBox.setText(new StringResource(context, strings[35]).toString());
        shareQuotasCheckBox.setText(new StringResource(context, strings[31]).toString());
        allowSetPhoneAuthCheckBox.setText(new StringResource(context, strings[32]).toString());

        confirmButton.setText(new StringResource(context, strings[48]).toString());
        confirmButton.setMnemonic(new StringResource(context, strings[24]).toString().charAt(0));
        cancelButton.setText(new StringResource(context, strings[26]).toString());
        cancelButton.setMnemonic(new StringResource(context, strings[33]).toString().charAt(0));
        variablesButton.setText(new StringResource(context, strings[44]).toString());
        variablesButton.setMnemonic(new StringResource(context, strings[39]).toString().charAt(0));

        // Runs after the texts are set, so the widths are matched on the final captions.
        UITools.makeSameWidth(cancelButton, variablesButton);
    }

    /**
     * Fills the restrict directory only when the field is empty, using the real path from
     * findLocalRealPath, and ticks its checkbox. A typed value is never overwritten, and with no
     * local resource nothing changes.
     */
    private void autoFillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String path = findLocalRealPath();
            if (path != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(path);
            }
        }
    }

    /**
     * With ControlFlags.value at zero, returns the real path of the first local file descriptor,
     * unless a local descriptor sits at the root path equal to VfsPaths.getSeparator(); that one
     * wins and ends the scan. For a local entry at b followed by one at the root, the root entry's
     * real path is returned; with no local entries the result is null.
     */
    private String findLocalRealPath() {
        int flag = ControlFlags.value;
        VirtualLocalFileDescriptor fd = null;
        List files = Arrays.asList(filesPanel.getFiles());
        for (Iterator it = files.iterator(); it.hasNext();) {
            VirtualFileDescriptor descr = (VirtualFileDescriptor)it.next();
            if (!(descr instanceof VirtualLocalFileDescriptor)) continue;
            if (fd == null) fd = (VirtualLocalFileDescriptor)descr;
            if (VfsPaths.getSeparator().equals(descr.getPath())) {
                fd = (VirtualLocalFileDescriptor)descr;
                if (flag == 0) break;
            }
            if (flag != 0) break;
        }
        return fd != null ? fd.getRealPath() : null;
    }

    /**
     * Linear search by exact name that returns the first match, or an empty string instead of null
     * when none matches.
     */
    private Object findGroup(String name, Group[] groups) {
        int flag = ControlFlags.value;
        for (Group g : groups) {
            if (g.getName().equals(name)) return g;
            if (flag != 0) break;
        }
        return "";
    }

    /**
     * Casts each element to String, so a non-String element throws ClassCastException; an empty
     * array gives an empty result.
     */
    private String[] toStringArray(Object[] objects) {
        int flag = ControlFlags.value;
        String names[] = new String[objects.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String)objects[i];
            if (flag != 0) break;
        }
        return names;
    }

    // Entry points used by the dialog's listener classes.
    static void invokeCancel(AccountTemplateDialog dialog) {
        // cancel simply forwards to dismissCancelled, so both entry points end in the same state.
        dialog.cancel();
    }

    static void invokeAutoFillRestrictDir(AccountTemplateDialog dialog) {
        dialog.autoFillRestrictDir();
    }

    static void invokeSelectVariable(AccountTemplateDialog dialog) {
        dialog.selectVariable();
    }

    static void invokeUpdateFocusedElement(AccountTemplateDialog dialog, FocusEvent event) {
        dialog.updateFocusedElement(event);
    }

    static void invokeConfirm(AccountTemplateDialog dialog) {
        dialog.confirm();
    }

    static void invokeDismissCancelled(AccountTemplateDialog dialog) {
        dialog.dismissCancelled();
    }

    /**
     * Lookup table for the resource keys and layout constraints used throughout the dialog, filled
     * in the static block.
     */
    private static final String[] strings;
    static {
        // The 69 slots cover every index used above, 0 through 68.
        String[] values = new String[69];
        // dateFormat and each entry pass through toMaskedChars and then unmask before use.
        dateFormat = unmask(toMaskedChars(""));
        values[0] = unmask(toMaskedChars(""));
        values[1] = unmask(toMaskedChars(""));
        values[2] = unmask(toMaskedChars(""));
        values[3] = unmask(toMaskedChars(""));
        values[4] = unmask(toMaskedChars(""));
        values[5] = unmask(toMaskedChars(""));
        values[6] = unmask(toMaskedChars(""));
        values[7] = unmask(toMaskedChars(""));
        values[8] = unmask(toMaskedChars(""));
        values[9] = unmask(toMaskedChars(""));
        values[10] = unmask(toMaskedChars(""));
        values[11] = unmask(toMaskedChars(""));
        values[12] = unmask(toMaskedChars(""));
        values[13] = unmask(toMaskedChars(""));
        values[14] = unmask(toMaskedChars(""));
        values[15] = unmask(toMaskedChars(""));
        values[16] = unmask(toMaskedChars(""));
        values[17] = unmask(toMaskedChars(""));
        values[18] = unmask(toMaskedChars(""));
        values[19] = unmask(toMaskedChars(""));
        values[20] = unmask(toMaskedChars(""));
        values[21] = unmask(toMaskedChars(""));
        values[22] = unmask(toMaskedChars(""));
        values[23] = unmask(toMaskedChars(""));
        values[24] = unmask(toMaskedChars(""));
        values[25] = unmask(toMaskedChars(""));
        values[26] = unmask(toMaskedChars(""));
        values[27] = unmask(toMaskedChars(""));
        values[28] = unmask(toMaskedChars(""));
        values[29] = unmask(toMaskedChars(""));
        values[30] = unmask(toMaskedChars(""));
        values[31] = unmask(toMaskedChars(""));
        values[32] = unmask(toMaskedChars(""));
        values[33] = unmask(toMaskedChars(""));
        values[34] = unmask(toMaskedChars(""));
        values[35] = unmask(toMaskedChars(""));
        values[36] = unmask(toMaskedChars(""));
        values[37] = unmask(toMaskedChars(""));
        values[38] = unmask(toMaskedChars(""));
        values[39] = unmask(toMaskedChars(""));
        values[40] = unmask(toMaskedChars(""));
        values[41] = unmask(toMaskedChars(""));
        values[42] = unmask(toMaskedChars(""));
        values[43] = unmask(toMaskedChars(""));
        values[44] = unmask(toMaskedChars(""));
        values[45] = unmask(toMaskedChars(""));
        values[46] = unmask(toMaskedChars(""));
        values[47] = unmask(toMaskedChars(""));
        values[48] = unmask(toMaskedChars(""));
        values[49] = unmask(toMaskedChars(""));
        values[50] = unmask(toMaskedChars(""));
        values[51] = unmask(toMaskedChars(""));
        values[52] = unmask(toMaskedChars(""));
        values[53] = unmask(toMaskedChars(""));
        values[54] = unmask(toMaskedChars(""));
        values[55] = unmask(toMaskedChars(""));
        values[56] = unmask(toMaskedChars(""));
        values[57] = unmask(toMaskedChars(""));
        values[58] = unmask(toMaskedChars(""));
        values[59] = unmask(toMaskedChars(""));
        values[60] = unmask(toMaskedChars(""));
        values[61] = unmask(toMaskedChars(""));
        values[62] = unmask(toMaskedChars(""));
        values[63] = unmask(toMaskedChars(""));
        values[64] = unmask(toMaskedChars(""));
        values[65] = unmask(toMaskedChars(""));
        values[66] = unmask(toMaskedChars(""));
        values[67] = unmask(toMaskedChars(""));
        values[68] = unmask(toMaskedChars(""));
        strings = values;
    }

    /**
     * A one-character string has its single char XORed with 0x16 before unmask; longer or empty
     * input passes through unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key.
    private static String unmask(char[] chars) {
        // The key is chosen by position modulo 5, so index 7 falls in case 2 and uses 121; the
        // array passed in is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
