/*
 * Builds a four-tab Swing form for creating an account and turns it into an Account object. The
 * constructor builds the combos and lists, disables the quota rows when auditing is off, lays out
 * the tabs with their captions, and then selects a default template and copies its values into the
 * widgets through applyTemplate. buildAccount reads the same widgets back into a new Account,
 * converting megabyte and day spinners to bytes and milliseconds through createQuota, while
 * applyTemplate does the reverse division. isCorrect validates the name and password confirmation
 * before the form is used. Every caption and layout constraint comes from the strings table filled
 * in the static block, and two static bridges expose applyTemplate and fillRestrictDir to other
 * classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Account;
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
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Every widget field is final and created once, so applyTemplate and buildAccount only read or
 * change widget state and never replace a component.
 */
final class AccountEditor extends ServicePanel2
{
    /**
     * Date format for the expiration spinner's DateEditor; it is assigned in the static block
     * before the strings table.
     */
    private static final String datePattern;
    /**
     * Bytes per megabyte (2^20). Quota spinners show megabytes while Quota stores bytes, so
     * createQuota multiplies by this value and applyTemplate divides by it.
     */
    private static final int MEGABYTE = 1048576;

    /**
     * Kept so applyTemplate can map a template's group name back to the Group object that
     * groupCombo holds.
     */
    private final Group[] groups;
    private final JLabel templateLabel = new JLabel();
    private final JComboBox templateCombo;
    private final JLabel usernameLabel = new JLabel();
    private final JTextField usernameField = new JTextField();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final JLabel confirmPasswordLabel = new JLabel();
    private final JPasswordField confirmPasswordField = new JPasswordField();
    private final JCheckBox ownerCheck = new JCheckBox();
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheck = new JCheckBox();
    /**
     * The model starts at the current date with no lower or upper bound, and DAY_OF_YEAR makes the
     * default step one day.
     */
    private final JSpinner expirationSpinner = new JSpinner(
        new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
    private final JCheckBox groupCheck = new JCheckBox();
    private final JComboBox groupCombo;
    private final JLabel bindedKeysLabel = new JLabel();
    /**
     * Built in the constructor from the available key names. Its selected entries become the
     * account's bound keys in buildAccount.
     */
    private final SelectableList bindedKeysList;
    private final JCheckBox enabledCheck = new JCheckBox();
    private final JCheckBox securedCheck = new JCheckBox();
    private final JCheckBox passwordChangingCheck = new JCheckBox();
    private final JCheckBox emailFileTransferCheck = new JCheckBox();
    private final JCheckBox phoneAuthCheck = new JCheckBox();
    private final JCheckBox ignorePasswordAgingCheck = new JCheckBox();
    private final JLabel emailLabel = new JLabel();
    private final JTextField emailField = new JTextField();
    private final JLabel phoneLabel = new JLabel();
    private final JTextField phoneCodeField = new JTextField(4);
    private final JTextField phoneNumberField = new JTextField(11);
    private final JLabel extensionLabel = new JLabel();
    private final JTextField phoneExtensionField = new JTextField(7);
    /**
     * Holds the resource mappings. applyTemplate fills it, buildAccount reads it, and
     * findLocalPath searches it for a local directory.
     */
    private final VirtualFilesPanel filesPanel;
    private final JTabbedPane tabbedPane = new JTabbedPane();

    private final JCheckBox uploadsQuotaCheck = new JCheckBox();
    /**
     * Values here are megabytes, because buildAccount multiplies the spinner value by MEGABYTE
     * before storing it.
     */
    private final IntegerSpinner uploadsBytesSpinner = new IntegerSpinner(0, 1000000, 10, 1000);
    private final JLabel uploadsBytesLabel = new JLabel();
    /**
     * Values here are days, because createQuota turns them into milliseconds.
     */
    private final IntegerSpinner uploadsResetSpinner = new IntegerSpinner(1, 1000, 1);
    private final JLabel uploadsResetLabel = new JLabel();
    private final JCheckBox downloadsQuotaCheck = new JCheckBox();
    private final IntegerSpinner downloadsBytesSpinner = new IntegerSpinner(0, 1000000, 10, 1000);
    private final JLabel downloadsBytesLabel = new JLabel();
    private final IntegerSpinner downloadsResetSpinner = new IntegerSpinner(1, 1000, 1);
    private final JLabel downloadsResetLabel = new JLabel();
    private final JCheckBox transfersQuotaCheck = new JCheckBox();
    private final IntegerSpinner transfersBytesSpinner = new IntegerSpinner(0, 1000000, 10, 1000);
    private final JLabel transfersBytesLabel = new JLabel();
    private final IntegerSpinner transfersResetSpinner = new IntegerSpinner(1, 1000, 1);
    private final JLabel transfersResetLabel = new JLabel();

    private final JLabel domainLabel = new JLabel();
    /**
     * Instance field initializers run after the superclass constructor, so the inherited context
     * is already set when StringResource reads it here.
     */
    private final LabelField domainField = new LabelField(new StringResource(context, strings[3]).toString());
    private final JLabel restrictDirLabel = new JLabel();
    private final LabelField restrictDirLabelField = new LabelField(new StringResource(context, strings[3]).toString());
    private final JLabel maxOwnedLabel = new JLabel();
    private final LabelField maxOwnedLabelField = new LabelField(new StringResource(context, strings[3]).toString());
    private final JCheckBox domainAdminCheck = new JCheckBox();
    private final JCheckBox manageNonOwnedCheck = new JCheckBox();
    private final JCheckBox maxOwnedCheck = new JCheckBox();
    /**
     * Used only when maxOwnedCheck is selected. Otherwise buildAccount stores a null count.
     */
    private final IntegerSpinner maxOwnedSpinner = new IntegerSpinner(1, 1000, 1);
    private final JCheckBox allowGroupAssignmentCheck = new JCheckBox();
    private final JCheckBox allowResourceMappingCheck = new JCheckBox();
    private final JCheckBox restrictDirCheck = new JCheckBox();
    private final JTextField restrictDirField = new JTextField();
    private final JCheckBox shareQuotasCheck = new JCheckBox();
    private final JCheckBox allowSetPhoneAuthCheck = new JCheckBox();
    /**
     * Created during field initialisation, so createFileChooser runs before the constructor body.
     * BrowseAction receives the chooser and restrictDirField as its target.
     */
    private final JButton browseButton = new JButton(new BrowseAction(
        new StringResource(context, strings[2]).toString(),
        new StringResource(context, strings[4]).toString().charAt(0),
        createFileChooser(), restrictDirField));

    /**
     * Shared table of 66 texts. Entries serve as StringResource keys, MigLayout settings and
     * component constraints, so changing an index changes both captions and layout.
     */
    private static final String[] strings;

    static {
        // Entries are collected in a local array and assigned to strings only after all 66 are
        // set. Each one passes through decodeChars and then decodeString.
        String[] values = new String[66];
        // Decoded the same two-step way as the table entries.
        datePattern = decodeString(decodeChars(""));
        values[0] = decodeString(decodeChars(""));
        values[1] = decodeString(decodeChars(""));
        values[2] = decodeString(decodeChars(""));
        values[3] = decodeString(decodeChars(""));
        values[4] = decodeString(decodeChars(""));
        values[5] = decodeString(decodeChars(""));
        values[6] = decodeString(decodeChars(""));
        values[7] = decodeString(decodeChars(""));
        values[8] = decodeString(decodeChars(""));
        values[9] = decodeString(decodeChars(""));
        values[10] = decodeString(decodeChars(""));
        values[11] = decodeString(decodeChars(""));
        values[12] = decodeString(decodeChars(""));
        values[13] = decodeString(decodeChars(""));
        values[14] = decodeString(decodeChars(""));
        values[15] = decodeString(decodeChars(""));
        values[16] = decodeString(decodeChars(""));
        values[17] = decodeString(decodeChars(""));
        values[18] = decodeString(decodeChars(""));
        values[19] = decodeString(decodeChars(""));
        values[20] = decodeString(decodeChars(""));
        values[21] = decodeString(decodeChars(""));
        values[22] = decodeString(decodeChars(""));
        values[23] = decodeString(decodeChars(""));
        values[24] = decodeString(decodeChars(""));
        values[25] = decodeString(decodeChars(""));
        values[26] = decodeString(decodeChars(""));
        values[27] = decodeString(decodeChars(""));
        values[28] = decodeString(decodeChars(""));
        values[29] = decodeString(decodeChars(""));
        values[30] = decodeString(decodeChars(""));
        values[31] = decodeString(decodeChars(""));
        values[32] = decodeString(decodeChars(""));
        values[33] = decodeString(decodeChars(""));
        values[34] = decodeString(decodeChars(""));
        values[35] = decodeString(decodeChars(""));
        values[36] = decodeString(decodeChars(""));
        values[37] = decodeString(decodeChars(""));
        values[38] = decodeString(decodeChars(""));
        values[39] = decodeString(decodeChars(""));
        values[40] = decodeString(decodeChars(""));
        values[41] = decodeString(decodeChars(""));
        values[42] = decodeString(decodeChars(""));
        values[43] = decodeString(decodeChars(""));
        values[44] = decodeString(decodeChars(""));
        values[45] = decodeString(decodeChars(""));
        values[46] = decodeString(decodeChars(""));
        values[47] = decodeString(decodeChars(""));
        values[48] = decodeString(decodeChars(""));
        values[49] = decodeString(decodeChars(""));
        values[50] = decodeString(decodeChars(""));
        values[51] = decodeString(decodeChars(""));
        values[52] = decodeString(decodeChars(""));
        values[53] = decodeString(decodeChars(""));
        values[54] = decodeString(decodeChars(""));
        values[55] = decodeString(decodeChars(""));
        values[56] = decodeString(decodeChars(""));
        values[57] = decodeString(decodeChars(""));
        values[58] = decodeString(decodeChars(""));
        values[59] = decodeString(decodeChars(""));
        values[60] = decodeString(decodeChars(""));
        values[61] = decodeString(decodeChars(""));
        values[62] = decodeString(decodeChars(""));
        values[63] = decodeString(decodeChars(""));
        values[64] = decodeString(decodeChars(""));
        values[65] = decodeString(decodeChars(""));
        strings = values;
    }

    /**
     * The order of steps matters. Combos and controllers are created before layoutTabs adds them
     * to panels, and the default template is applied last so its values replace the widget
     * defaults. Any failure propagates as a Throwable.
     */
    public AccountEditor(EventContext context, String[] owners, Group[] groups,
                         String[] bindedKeys, String[] viewPaths, AccountTemplate[] templates) throws Throwable {
        super(context, new JPanel());
        this.groups = groups;
        // The listener is attached before the final setSelectedItem in this constructor, so that
        // selection can notify it as well as triggering the explicit applyTemplate call.
        templateCombo = new JComboBox(templates);
        templateCombo.addItemListener(new TemplateSelectionListener(this));

        ownerCombo = new JComboBox(owners);
        new EnablingController(ownerCheck, new JComponent[] { ownerCombo });
        // With no owners there is nothing to pick, so the check is cleared and both widgets are
        // disabled. applyTemplate also refuses to select an owner when the combo is empty.
        if (owners.length == 0) {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }

        // The spinner shows and parses dates with datePattern.
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner,
            datePattern));

        groupCombo = new JComboBox(groups);
        // Same handling as the owners. An empty group list leaves the group check cleared and
        // disabled, which also makes buildAccount store a null group.
        if (groups.length == 0) {
            groupCheck.setSelected(false);
            groupCheck.setEnabled(false);
            groupCombo.setEnabled(false);
        }

        bindedKeysList = new SelectableList(bindedKeys, false);
        new SelectableListListener(bindedKeysList);

        // The resource view is seeded with the permitted view paths and the path variables from
        // Variables.
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(viewPaths, Variables.PATH_VARIABLES));

        ClientConfigurationCache configCache = ClientConfigurationCache.getInstance(context);
        new EnablingController(uploadsQuotaCheck, new JComponent[] {
            uploadsBytesSpinner, uploadsResetSpinner });
        // Quota controls depend on auditing in the cached client configuration. When auditing is
        // off, the check and both spinners of each row are disabled, and the same test is repeated
        // for each of the three rows.
        if (!configCache.isAuditEnabled()) {
            uploadsQuotaCheck.setEnabled(false);
            uploadsBytesSpinner.setEnabled(false);
            uploadsResetSpinner.setEnabled(false);
        }

        new EnablingController(downloadsQuotaCheck, new JComponent[] {
            downloadsBytesSpinner, downloadsResetSpinner });
        if (!configCache.isAuditEnabled()) {
            downloadsQuotaCheck.setEnabled(false);
            downloadsBytesSpinner.setEnabled(false);
            downloadsResetSpinner.setEnabled(false);
        }
        new EnablingController(transfersQuotaCheck, new JComponent[] {
            transfersBytesSpinner, transfersResetSpinner });
        if (!configCache.isAuditEnabled()) {
            transfersQuotaCheck.setEnabled(false);
            transfersBytesSpinner.setEnabled(false);
            transfersResetSpinner.setEnabled(false);
        }
        new BoxController(new JCheckBox[] { uploadsQuotaCheck,
            downloadsQuotaCheck }, new JCheckBox[] { transfersQuotaCheck });

        // layoutTabs also sets every caption through applyLabels, so it must run after all widgets
        // exist.
        layoutTabs();

        // findDefaultTemplate falls back to templates[0], so an empty templates array throws here.
        AccountTemplate template = findDefaultTemplate(templates);
        templateCombo.setSelectedItem(template);
        applyTemplate(template);
    }

    /**
     * Creates a new Account from the current widget state on every call. No validation happens
     * here because that is done separately by isCorrect.
     */
    public Account buildAccount() {

        // The expiration date is passed only when its check is selected. Otherwise it is null.
        Account newAccount = new Account(
            usernameField.getText(),
            nameField.getText(),
            passwordField.getPassword(),
            filesPanel.getFiles(),
            expirationCheck.isSelected() ? (Date) expirationSpinner.getValue() : null);

        // An unchecked owner is stored as an empty string, while an unchecked group below is
        // stored as null.
        newAccount.setOwner(ownerCheck.isSelected() ? (String) ownerCombo.getSelectedItem() : "");
        // The item-count guard covers an empty group list, where there is no selected Group to
        // cast.
        if (groupCheck.isSelected() && groupCombo.getItemCount() > 0) {
            newAccount.setGroupName(((Group)groupCombo.getSelectedItem()).getName());
        } else {
            newAccount.setGroupName(null);
        }
        // toStrings casts each selected entry, so the list must contain only String values.
        newAccount.setBindedKeys(toStrings(bindedKeysList.getSelected()));
        newAccount.setSecured(securedCheck.isSelected());
        newAccount.setEnabled(enabledCheck.isSelected());
        newAccount.setPasswordChangingAllowed(passwordChangingCheck.isSelected());
        newAccount.setEmailFileTransferAllowed(emailFileTransferCheck.isSelected());
        newAccount.setEmailAddress(emailField.getText());
        newAccount.setUsePhoneAuthentication(phoneAuthCheck.isSelected());
        newAccount.setIgnorePasswordAgingRules(ignorePasswordAgingCheck.isSelected());
        // A phone is stored only when StringTools accepts both the code and the number. The
        // extension may be blank. If either check fails, the phone is set to null.
        if (StringTools.isValidString(phoneCodeField.getText())
            && StringTools.isValidString(phoneNumberField.getText())) {
            newAccount.setPhone(new Phone(phoneCodeField.getText(),
                                          phoneNumberField.getText(),
                                          phoneExtensionField.getText()));
        } else {
            newAccount.setPhone(null);
        }

        // Each quota is null unless its check is selected. For example, 1000 in the amount spinner
        // and 7 in the reset spinner give a Quota of 1,048,576,000 bytes and 604,800,000 ms.
        newAccount.setUploadsQuota(uploadsQuotaCheck.isSelected() ?
                                      createQuota(uploadsBytesSpinner.getLongValue(), uploadsResetSpinner.getLongValue()) : null);
        newAccount.setDownloadsQuota(downloadsQuotaCheck.isSelected() ?
                                        createQuota(downloadsBytesSpinner.getLongValue(), downloadsResetSpinner.getLongValue()) : null);
        newAccount.setTransfersQuota(transfersQuotaCheck.isSelected() ?
                                        createQuota(transfersBytesSpinner.getLongValue(), transfersResetSpinner.getLongValue()) : null);

        // setAdministration is called only when the domain admin check is selected. In that case
        // all sub-settings are read, including any that the user left unchanged.
        if (domainAdminCheck.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheck.isSelected());
            // A null count records that the max-owned check was unselected. The spinner value is
            // ignored in that case.
            administration.setMaxOwnedCount(
                maxOwnedCheck.isSelected() ? maxOwnedSpinner.getIntValue() : null);
            administration.setAllowGroupAssignment(allowGroupAssignmentCheck.isSelected());
            administration.setAllowResourceMapping(allowResourceMappingCheck.isSelected());
            // The directory text is stored only when restrictDirCheck is selected. Otherwise it is
            // null, even if text remains in the field.
            administration.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheck.isSelected());
            administration.setAllowSetPhoneAuth(allowSetPhoneAuthCheck.isSelected());
            newAccount.setAdministration(administration);
        }

        return newAccount;
    }

    /**
     * JPasswordField.getPassword returns a new array on each call, so this array is separate from
     * the one buildAccount passes to Account.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Checks run in order and stop at the first failure: the name must not be empty, then the
     * password must equal its confirmation. On failure, a notification shows the exception
     * message, focus moves to the failing component, and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, strings[24]);
            // Arrays.equals compares the two char arrays element by element. Two empty fields are
            // equal and pass the check.
            ComponentVerifier.isTrue(
                Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                passwordField, strings[23]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[25], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // applyLabels uses this text as the header title.
        return new StringResource(context, strings[18]).toString();
    }

    /**
     * Converts form units to Quota units: megabytes times 1,048,576 and days times 86,400,000.
     * Both parameters are long, so the products are computed in long arithmetic; for example, 2
     * days gives 172,800,000 ms.
     */
    private Quota createQuota(long megabytes, long resetPeriodDays) {
        return new Quota(megabytes * MEGABYTE, resetPeriodDays * 24 * 3600 * 1000);
    }

    /**
     * Returns the first template whose name equals strings[1] ignoring case. If none matches, it
     * returns templates[0], which throws ArrayIndexOutOfBoundsException for an empty array.
     */
    private AccountTemplate findDefaultTemplate(AccountTemplate[] templates) {
        for (AccountTemplate current : templates) {
            if (current.getName().equalsIgnoreCase(strings[1])) {
                return current;
            }
        }
        return templates[0];
    }

    /**
     * Copies every template value into the widgets, leaving the name and both password fields as
     * they were. An unset value clears the matching check, so buildAccount will later omit it.
     */
    private void applyTemplate(AccountTemplate template) {
        usernameField.setText(template.getUsername());

        // An owner is selected only when the template names one and the combo has entries.
        // Otherwise the owner check is cleared.
        if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheck.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
        } else {
            ownerCheck.setSelected(false);
        }

        if (template.getExpirationDate() != null) {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        } else {
            expirationCheck.setSelected(false);
        }

        if (template.getGroupName() != null && groupCombo.getItemCount() > 0) {
            groupCheck.setSelected(true);
            // findGroup returns an empty string when no group has that name. A non-editable
            // JComboBox keeps its current selection for an item it does not hold, even though
            // groupCheck is then selected.
            groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
        } else {
            groupCheck.setSelected(false);
        }

        String[] bindedKeys = template.getBindedKeys();
        // A null key list becomes an empty selection, which clears keys left over from a
        // previously applied template.
        bindedKeysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);

        enabledCheck.setSelected(template.isEnabled());
        securedCheck.setSelected(template.isSecured());
        passwordChangingCheck.setSelected(template.getPasswordChangingAllowed());
        emailFileTransferCheck.setSelected(template.isEmailFileTransferAllowed());
        phoneAuthCheck.setSelected(template.isUsePhoneAuthentication());
        ignorePasswordAgingCheck.setSelected(template.isIgnorePasswordAgingRules());

        emailField.setText(template.getEmailAddress());
        // Each phone part falls back to an empty string when the template has no phone, so
        // buildAccount will then store a null phone.
        phoneCodeField.setText(template.getPhone() != null ? template.getPhone().getCode() : "");
        phoneNumberField.setText(template.getPhone() != null ? template.getPhone().getNumber() : "");
        phoneExtensionField.setText(template.getPhone() != null ? template.getPhone().getExtension() : "");

        filesPanel.setFiles(template.getResources());

        uploadsQuotaCheck.setSelected(template.getUploadsQuota() != null);
        // A missing quota resets its spinners to 1000 MB and 1 day. Otherwise the stored values
        // are divided back into form units: 524,288,000 bytes and 172,800,000 ms show as 500 and
        // 2. Integer division drops any remainder.
        uploadsBytesSpinner.setLongValue(template.getUploadsQuota() != null ?
                                            template.getUploadsQuota().getBytes() / MEGABYTE : 1000);
        uploadsResetSpinner.setLongValue(template.getUploadsQuota() != null ?
                                            template.getUploadsQuota().getResetPeriod() / (60 * 60 * 24 * 1000) : 1);
        downloadsQuotaCheck.setSelected(template.getDownloadsQuota() != null);
        downloadsBytesSpinner.setLongValue(template.getDownloadsQuota() != null ?
                                              template.getDownloadsQuota().getBytes() / MEGABYTE : 1000);
        downloadsResetSpinner.setLongValue(template.getDownloadsQuota() != null ?
                                              template.getDownloadsQuota().getResetPeriod() / (60 * 60 * 24 * 1000) : 1);
        transfersQuotaCheck.setSelected(template.getTransfersQuota() != null);
        transfersBytesSpinner.setLongValue(template.getTransfersQuota() != null ?
                                              template.getTransfersQuota().getBytes() / MEGABYTE : 1000);
        transfersResetSpinner.setLongValue(template.getTransfersQuota() != null ?
                                              template.getTransfersQuota().getResetPeriod() / (60 * 60 * 24 * 1000) : 1);

        // When the template has no administration, only the master check is cleared. The
        // sub-checks and fields keep whatever an earlier template set.
        DomainAdministration administration = template.getAdministration();
        if (administration != null) {
            domainAdminCheck.setSelected(true);
            manageNonOwnedCheck.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheck.setSelected(true);
                // The Integer count is unboxed here. The null case is handled by the branch above.
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
            } else {
                maxOwnedCheck.setSelected(false);
            }
            allowGroupAssignmentCheck.setSelected(administration.isAllowGroupAssignment());
            allowResourceMappingCheck.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
            } else {
                restrictDirCheck.setSelected(false);
            }
            shareQuotasCheck.setSelected(administration.isShareQuotas());
            allowSetPhoneAuthCheck.setSelected(administration.isAllowSetPhoneAuth());
        } else {
            domainAdminCheck.setSelected(false);
        }
    }

    /**
     * Resolves every caption through StringResource. The three quota rows share the same amount
     * and reset captions, strings[46] and strings[35].
     */
    private void applyLabels() {
        templateLabel.setText(new StringResource(context, strings[45]).toString());
        usernameLabel.setText(new StringResource(context, strings[59]).toString());
        nameLabel.setText(new StringResource(context, strings[44]).toString());
        passwordLabel.setText(new StringResource(context, strings[55]).toString());
        confirmPasswordLabel.setText(new StringResource(context, strings[56]).toString());

        ownerCheck.setText(new StringResource(context, strings[41]).toString());
        expirationCheck.setText(new StringResource(context, strings[39]).toString());
        groupCheck.setText(new StringResource(context, strings[58]).toString());
        bindedKeysLabel.setText(new StringResource(context, strings[65]).toString());
        enabledCheck.setText(new StringResource(context, strings[54]).toString());
        securedCheck.setText(new StringResource(context, strings[52]).toString());
        passwordChangingCheck.setText(new StringResource(context, strings[34]).toString());
        emailFileTransferCheck.setText(new StringResource(context, strings[31]).toString());
        phoneAuthCheck.setText(new StringResource(context, strings[62]).toString());
        ignorePasswordAgingCheck.setText(new StringResource(context, strings[38]).toString());
        emailLabel.setText(new StringResource(context, strings[53]).toString());
        phoneLabel.setText(new StringResource(context, strings[32]).toString());
        extensionLabel.setText(new StringResource(context, strings[61]).toString());

        uploadsQuotaCheck.setText(new StringResource(context, strings[42]).toString());
        uploadsBytesLabel.setText(new StringResource(context, strings[46]).toString());
        uploadsResetLabel.setText(new StringResource(context, strings[35]).toString());
        downloadsQuotaCheck.setText(new StringResource(context, strings[47]).toString());
        downloadsBytesLabel.setText(new StringResource(context, strings[46]).toString());
        downloadsResetLabel.setText(new StringResource(context, strings[35]).toString());
        transfersQuotaCheck.setText(new StringResource(context, strings[64]).toString());
        transfersBytesLabel.setText(new StringResource(context, strings[46]).toString());
        transfersResetLabel.setText(new StringResource(context, strings[35]).toString());

        domainLabel.setText(new StringResource(context, strings[57]).toString());
        restrictDirLabel.setText(new StringResource(context, strings[48]).toString());
        maxOwnedLabel.setText(new StringResource(context, strings[40]).toString());
        domainAdminCheck.setText(new StringResource(context, strings[51]).toString());
        manageNonOwnedCheck.setText(new StringResource(context, strings[36]).toString());
        maxOwnedCheck.setText(new StringResource(context, strings[60]).toString());
        allowGroupAssignmentCheck.setText(new StringResource(context, strings[49]).toString());
        allowResourceMappingCheck.setText(new StringResource(context, strings[50]).toString());
        restrictDirCheck.setText(new StringResource(context, strings[63]).toString());
        shareQuotasCheck.setText(new StringResource(context, strings[43]).toString());
        allowSetPhoneAuthCheck.setText(new StringResource(context, strings[37]).toString());

        // The header takes this editor's toString text as its title and strings[33] as its second
        // text.
        headerPanel.setHeader(toString(), new StringResource(context,
            strings[33]).toString());
    }

    /**
     * Called while browseButton is initialised, before the constructor body runs. The chooser is
     * limited to directories.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[0]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * Tabs are added in the order account, resources, quotas, domain. The domain tab builder also
     * registers the listener on domainAdminCheck, so this method must run exactly once.
     */
    private void layoutTabs() {
        contentPanel.setLayout(new BorderLayout());
        tabbedPane.addTab(new StringResource(context, strings[20]).toString(), createAccountPanel());
        tabbedPane.addTab(new StringResource(context, strings[19]).toString(), filesPanel);
        tabbedPane.addTab(new StringResource(context, strings[21]).toString(), createQuotaPanel());
        tabbedPane.addTab(new StringResource(context, strings[22]).toString(), createDomainPanel());
        // strings[7] is the BorderLayout constraint for the tabbed pane, because contentPanel has
        // just been given a BorderLayout.
        contentPanel.add(tabbedPane, strings[7]);
        applyLabels();
    }

    /**
     * With MigLayout, each widget's row and column follow from the order of the add calls together
     * with their constraint strings. Moving a line therefore moves the widget in the grid.
     */
    private JPanel createAccountPanel() {
        new EnablingController(groupCheck, new JComponent[] { groupCombo });
        // The group and expiration checks get their EnablingController here rather than in the
        // constructor, alongside the panel that shows them.
        new EnablingController(expirationCheck, new JComponent[] { expirationSpinner });

        JPanel subPanel = new JPanel(new MigLayout(strings[14], strings[16], strings[5]));
        subPanel.add(templateLabel);
        subPanel.add(templateCombo, strings[15]);
        subPanel.add(usernameLabel);
        subPanel.add(usernameField, strings[12]);
        subPanel.add(nameLabel);
        subPanel.add(nameField, strings[12]);
        subPanel.add(passwordLabel);
        subPanel.add(passwordField, strings[6]);
        subPanel.add(confirmPasswordLabel);
        subPanel.add(confirmPasswordField, strings[6]);
        subPanel.add(ownerCheck);
        subPanel.add(ownerCombo, strings[15]);
        subPanel.add(bindedKeysLabel, strings[11]);
        // The key list sits in its own scroll pane so a long list scrolls inside the form.
        subPanel.add(new JScrollPane(bindedKeysList), strings[9]);

        subPanel.add(emailLabel);
        subPanel.add(emailField, strings[12]);
        subPanel.add(phoneLabel);
        subPanel.add(phoneCodeField, strings[10]);
        subPanel.add(phoneNumberField);
        subPanel.add(extensionLabel);
        subPanel.add(phoneExtensionField, strings[15]);

        subPanel.add(groupCheck);
        subPanel.add(groupCombo, strings[15]);
        subPanel.add(expirationCheck);
        subPanel.add(expirationSpinner, strings[15]);

        subPanel.add(enabledCheck, strings[13]);
        subPanel.add(passwordChangingCheck);
        subPanel.add(phoneAuthCheck, strings[15]);
        subPanel.add(securedCheck, strings[8]);
        subPanel.add(emailFileTransferCheck, strings[15]);
        subPanel.add(ignorePasswordAgingCheck, strings[15]);

        subPanel.setBorder(UITools.createRecommendedBorder());

        // The whole account grid is wrapped in a scroll pane inside a BorderLayout panel, so the
        // tab can scroll when it is smaller than the grid.
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(subPanel), strings[7]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Each row follows the same order: check, amount spinner, unit caption, reset spinner, reset
     * caption. The rows are uploads, downloads and transfers, and only the last reset caption has
     * no constraint string.
     */
    private JPanel createQuotaPanel() {
        JPanel subPanel = new JPanel(new MigLayout(strings[14], strings[17], strings[5]));
        subPanel.add(uploadsQuotaCheck);
        subPanel.add(uploadsBytesSpinner, strings[10]);
        subPanel.add(uploadsBytesLabel);
        subPanel.add(uploadsResetSpinner);
        subPanel.add(uploadsResetLabel, strings[15]);
        subPanel.add(downloadsQuotaCheck);
        subPanel.add(downloadsBytesSpinner, strings[10]);
        subPanel.add(downloadsBytesLabel);
        subPanel.add(downloadsResetSpinner);
        subPanel.add(downloadsResetLabel, strings[15]);
        subPanel.add(transfersQuotaCheck);
        subPanel.add(transfersBytesSpinner, strings[10]);
        subPanel.add(transfersBytesLabel);
        subPanel.add(transfersResetSpinner);
        subPanel.add(transfersResetLabel);

        subPanel.setBorder(UITools.createRecommendedBorder());
        return subPanel;
    }

    /**
     * Registers EnablingController pairings for max-owned, restrict-dir and the domain admin
     * group, then attaches a DomainToggleListener that holds this editor.
     */
    private JPanel createDomainPanel() {
        new EnablingController(maxOwnedCheck, new JComponent[] { maxOwnedSpinner });
        new EnablingController(restrictDirCheck, new JComponent[] { restrictDirField, browseButton });
        new EnablingController(domainAdminCheck, new JComponent[] {
            manageNonOwnedCheck, maxOwnedCheck, allowGroupAssignmentCheck,
            allowResourceMappingCheck, restrictDirCheck, shareQuotasCheck, allowSetPhoneAuthCheck });
        domainAdminCheck.addItemListener(new DomainToggleListener(this));

        // The domain grid takes its column settings from strings[26]. The other two MigLayout
        // arguments are shared with the other tabs.
        JPanel subPanel = new JPanel(new MigLayout(strings[14], strings[26], strings[5]));
        subPanel.add(domainAdminCheck, strings[28]);
        subPanel.add(manageNonOwnedCheck, strings[28]);
        subPanel.add(maxOwnedCheck, strings[30]);
        subPanel.add(maxOwnedSpinner, strings[15]);
        subPanel.add(allowGroupAssignmentCheck, strings[28]);
        subPanel.add(allowResourceMappingCheck, strings[28]);
        subPanel.add(restrictDirCheck, strings[29]);
        subPanel.add(restrictDirField, strings[27]);
        subPanel.add(browseButton, strings[15]);
        subPanel.add(shareQuotasCheck, strings[28]);
        subPanel.add(allowSetPhoneAuthCheck, strings[28]);

        subPanel.setBorder(UITools.createRecommendedBorder());
        return subPanel;
    }

    /**
     * Matches names exactly and case-sensitively. It returns an empty string rather than null when
     * nothing matches, which is why the return type is Object.
     */
    private Object findGroup(String groupName, Group[] candidates) {
        for (Group current : candidates) {
            if (current.getName().equals(groupName)) {
                return current;
            }
        }
        return "";
    }

    /**
     * Any entry that is not a String throws ClassCastException. An empty input gives an empty
     * result.
     */
    private String[] toStrings(Object[] objects) {
        String[] result = new String[objects.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) objects[i];
        }
        return result;
    }

    /**
     * Fills the restriction directory only when the field is empty and a local resource exists.
     * Text the user has already typed is never overwritten.
     */
    private void fillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String localPath = findLocalPath();
            if (localPath != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(localPath);
            }
        }
    }

    // Prefers the local resource mapped at the root path, else the first local resource.
    private String findLocalPath() {
        // Holds the first local descriptor seen until one mapped at the separator path replaces
        // it. For local resources at a path P and then at the separator, the first pass keeps P
        // and the second switches to the separator and stops.
        VirtualLocalFileDescriptor localDescriptor = null;

        // Descriptors that are not local mappings are skipped and never affect the result.
        for (VirtualFileDescriptor current : Arrays.asList(filesPanel.getFiles())) {
            if (!(current instanceof VirtualLocalFileDescriptor)) {
                continue;
            }

            if (localDescriptor == null) {
                localDescriptor = (VirtualLocalFileDescriptor) current;
            }

            if (VfsPaths.getSeparator().equals(current.getPath())) {
                localDescriptor = (VirtualLocalFileDescriptor) current;
                break;
            }
        }

        // Returns null when the panel holds no local resource, and in that case fillRestrictDir
        // changes nothing.
        return localDescriptor != null ? localDescriptor.getRealPath() : null;
    }

    /**
     * Static bridge that lets other classes in the package reach the private applyTemplate. edit
     * must not be null.
     */
    static void applyTemplateTo(AccountEditor edit, AccountTemplate template) {
        edit.applyTemplate(template);
    }

    /**
     * Static bridge to the private fillRestrictDir, with the same non-null requirement on edit.
     */
    static void fillRestrictDirOf(AccountEditor edit) {
        edit.fillRestrictDir();
    }

    /**
     * A one-character input is XORed with 0x6c first. Longer inputs come back unchanged apart from
     * being copied into a new char array.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    /**
     * XORs each char with one of five fixed keys chosen by its index modulo 5, so index 5 reuses
     * the key of index 0. The array is changed in place, and the result is interned, so equal
     * outputs share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
