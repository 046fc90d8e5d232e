/*
 * Edits one Account in a tabbed Swing form and turns the form back into an Account. The
 * constructor creates every widget, ties enabling of inputs to their checkboxes, lays out four
 * tabs (account details, virtual files, quotas, domain administration) and then copies the
 * account's values into the widgets. buildAccount later reads the widgets back into a new Account
 * constructed from the original. Quota sizes and periods are edited as whole mebibytes and days
 * and converted to bytes and milliseconds on the way in and out. All display text and layout
 * constraints come from a static table filled once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Package-private panel. The Account passed in is kept unchanged as the base for buildAccount and
 * as the source of resources for fillRestrictDir.
 */
final class AccountEditorPanel
  extends ServicePanel2
{

  /**
   * owners, groups, bindedKeys and chrootDirs must be non-null arrays, since their lengths are
   * read or their entries listed. quotas must be non-null because its three current quotas are
   * shown read-only on the quota tab. accountName is passed only to the password action.
   */
  public AccountEditorPanel(EventContext context, final String accountName, Account account, String[] owners, Group[] groups, String[] bindedKeys, String[] chrootDirs, AccountTransferQuota quotas)
    throws Throwable
  {
    super(context, new JPanel());
    // A null account stops construction here, before any widget exists.
    Assert.notNull(account);
    this.account = account;

    usernameLabel = new JLabel();
    usernameField = new JTextField();
    loginLabel = new JLabel();
    loginField = new JTextField();
    // The action holds the account and its name. buildAccount asks it for a new password and skips
    // setPassword when it returns null.
    passwordAction = new TestAccountAction(this.context, accountName, account);

    ownerCheckBox = new JCheckBox();
    ownerCombo = new JComboBox(owners);
    // Ties enabling of the owner combo to the owner checkbox.
    new EnablingController(ownerCheckBox, new JComponent[]{ownerCombo});
    // An empty owner list leaves nothing to pick, so the box is cleared and both controls are
    // disabled. loadAccount also keeps the box cleared, because the combo then has no items.
    if (owners.length == 0)
    {
      ownerCheckBox.setSelected(false);
      ownerCheckBox.setEnabled(false);
      ownerCombo.setEnabled(false);
    }

    expirationCheckBox = new JCheckBox();
    // The date model starts at the current moment with no lower or upper bound. Calendar field 6
    // is Calendar.DAY_OF_YEAR, so the spinner arrows move the date by whole days.
    expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, 6));
    // datePattern is assigned in the static initializer, which has finished before any instance is
    // built.
    expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, datePattern));

    groupCheckBox = new JCheckBox();
    groupCombo = new JComboBox(groups);
    // Same handling as owners: with no groups, the group controls are cleared and disabled.
    // loadAccount may still tick the box if the account names a group.
    if (groups.length == 0)
    {
      groupCheckBox.setSelected(false);
      groupCheckBox.setEnabled(false);
      groupCombo.setEnabled(false);
    }

    bindedKeysLabel = new JLabel();
    // The list shows every key passed in. loadAccount marks the account's own keys as selected,
    // and buildAccount saves only the selected ones.
    bindedKeysList = new SelectableList(bindedKeys, false);
    new SelectableListListener(bindedKeysList);

    enabledCheckBox = new JCheckBox();
    securedCheckBox = new JCheckBox();

    passwordChangingCheckBox = new JCheckBox();
    emailFileTransferCheckBox = new JCheckBox();
    phoneAuthCheckBox = new JCheckBox();
    ignorePasswordAgingCheckBox = new JCheckBox();

    phoneLabel = new JLabel();
    emailField = new JTextField();
    phoneCodeLabel = new JLabel();
    phoneCodeField = new JTextField(4);
    phoneNumberField = new JTextField(11);
    phoneExtensionLabel = new JLabel();
    phoneExtensionField = new JTextField(7);

    // The files tab gets the chroot directories and the path variables. Its contents are set from
    // account.getResources() in loadAccount and read back with getFiles() in buildAccount.
    filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(chrootDirs, Variables.PATH_VARIABLES));

    tabbedPane = new JTabbedPane();

    // The cached client configuration decides whether the three quota rows can be edited.
    ClientConfigurationCache cache = ClientConfigurationCache.getInstance(this.context);

    uploadsQuotaCheckBox = new JCheckBox();
    // Bytes spinners hold mebibytes, not bytes; createQuota multiplies by 1048576 when saving.
    uploadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
    uploadsBytesLabel = new JLabel();
    uploadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
    uploadsDaysLabel = new JLabel();
    new EnablingController(uploadsQuotaCheckBox, new JComponent[]{uploadsBytesSpinner, uploadsDaysSpinner});
    // Without audit enabled, the row is disabled, but buildAccount still reads it. A quota already
    // on the account is therefore rebuilt from the spinner values that loadAccount put there.
    if (!cache.isAuditEnabled())
    {
      uploadsQuotaCheckBox.setEnabled(false);
      uploadsBytesSpinner.setEnabled(false);
      uploadsDaysSpinner.setEnabled(false);
    }

    downloadsQuotaCheckBox = new JCheckBox();
    downloadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
    downloadsBytesLabel = new JLabel();
    downloadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
    downloadsDaysLabel = new JLabel();
    new EnablingController(downloadsQuotaCheckBox, new JComponent[]{downloadsBytesSpinner, downloadsDaysSpinner});
    if (!cache.isAuditEnabled())
    {
      downloadsQuotaCheckBox.setEnabled(false);
      downloadsBytesSpinner.setEnabled(false);
      downloadsDaysSpinner.setEnabled(false);
    }

    transfersQuotaCheckBox = new JCheckBox();
    transfersBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
    transfersBytesLabel = new JLabel();
    transfersDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
    transfersDaysLabel = new JLabel();
    new EnablingController(transfersQuotaCheckBox, new JComponent[]{transfersBytesSpinner, transfersDaysSpinner});
    if (!cache.isAuditEnabled())
    {
      transfersQuotaCheckBox.setEnabled(false);
      transfersBytesSpinner.setEnabled(false);
      transfersDaysSpinner.setEnabled(false);
    }

    // Groups the uploads and downloads checkboxes against the transfers checkbox through a
    // BoxController. buildAccount still reads each of the three checkboxes on its own.
    new BoxController(new JCheckBox[]{uploadsQuotaCheckBox, downloadsQuotaCheckBox}, new JCheckBox[]{transfersQuotaCheckBox});

    uploadsQuotaLabel = new JLabel();
    // Read-only fields showing usage against each current quota. describeQuota formats them once,
    // while the panel is built, and nothing here refreshes them afterwards.
    uploadsQuotaField = new LabelField(describeQuota(quotas.getUploadsQuota()));
    downloadsQuotaLabel = new JLabel();
    downloadsQuotaField = new LabelField(describeQuota(quotas.getDownloadsQuota()));
    transfersQuotaLabel = new JLabel();
    transfersQuotaField = new LabelField(describeQuota(quotas.getTransfersQuota()));

    administrationCheckBox = new JCheckBox();
    manageNonOwnedCheckBox = new JCheckBox();
    maxOwnedCheckBox = new JCheckBox();
    // maxOwnedSpinner is read by buildAccount only when both the administration box and the
    // max-owned box are ticked.
    maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
    allowGroupAssignmentCheckBox = new JCheckBox();
    allowResourceMappingCheckBox = new JCheckBox();
    restrictDirCheckBox = new JCheckBox();
    restrictDirField = new JTextField();
    // restrictDirField must already exist at this point because the browse action receives it. The
    // button's mnemonic is the first character of a second resource text, and the directory
    // chooser is built once here.
    browseButton = new JButton(new BrowseAction(new StringResource(this.context, strings[23]).toString(), new StringResource(this.context, strings[24]).toString().charAt(0), createFileChooser(), restrictDirField));
    shareQuotasCheckBox = new JCheckBox();
    allowSetPhoneAuthCheckBox = new JCheckBox();

    // Layout must come before loading. The panel builders register the EnablingControllers and the
    // administration ItemListener, so the state changes made by loadAccount pass through them.
    buildLayout();
    loadAccount(groups);
  }

  /**
   * Builds the edited account without validating any field. Each form section maps to one setter.
   * An unticked optional section writes an empty string for the owner and null for expiration,
   * group, quotas and administration. A phone without both code and number is also written as
   * null.
   */
  public Account buildAccount()
  {
    // Starts from a new Account constructed from the loaded one; the setters below overwrite each
    // form-backed field.
    Account result = new Account
    (
      this.account)
    ;
    result.setUsername
    (
      this.usernameField.getText
      (
        )
      );
    // null means no new password was entered through the action, so setPassword is skipped.
    char[] password = this.passwordAction.getPassword();
    if (password != null)
    {
      result.setPassword
      (
        password)
      ;
    }
    result.setResources
    (
      this.filesPanel.getFiles
      (
        )
      );

    // An unticked owner box stores an empty string, not null.
    result.setOwner
    (
      ((this.ownerCheckBox.isSelected
      (
        )
      )) ? ((String) this.ownerCombo.getSelectedItem
      (
        )
      )
        : "");

    // The spinner value is stored as the Date object it holds.
    result.setExpirationDate
    (
      ((this.expirationCheckBox.isSelected
      (
        )
      )) ? ((Date) this.expirationSpinner.getValue
      (
        )
      ) : null);

    // A ticked box with no selection (index -1, for example when the stored group was not in the
    // list) also stores null.
    if (this.groupCheckBox.isSelected
      (
        )
      && (this.groupCombo.getSelectedIndex
      (
        )
      != -1)
      )
    {
      result.setGroupName
      (
        ((Group)
        (
          this.groupCombo.getSelectedItem()
        )
        )
        .getName()
        );
    }
    else
    {
      result.setGroupName
      (
        null
      );
    }

    // Only the highlighted keys are saved. toStringArray requires every selected entry to be a
    // String.
    result.setBindedKeys
    (
      toStringArray
      (
        this.bindedKeysList.getSelected
        (
          )
        )
      );

    result.setSecured
    (
      this.securedCheckBox.isSelected
      (
        )
      );
    result.setEnabled
    (
      this.enabledCheckBox.isSelected
      (
        )
      );

    result.setPasswordChangingAllowed
    (
      this.passwordChangingCheckBox.isSelected
      (
        )
      );
    result.setEmailFileTransferAllowed
    (
      this.emailFileTransferCheckBox.isSelected
      (
        )
      );
    result.setEmailAddress
    (
      this.emailField.getText
      (
        )
      );
    result.setUsePhoneAuthentication
    (
      this.phoneAuthCheckBox.isSelected
      (
        )
      );
    result.setIgnorePasswordAgingRules
    (
      this.ignorePasswordAgingCheckBox.isSelected
      (
        )
      );

    // A phone is stored only when both code and number pass isValidString; the extension may be
    // blank. If either required part fails, all three fields are discarded and the phone is null.
    if (StringTools.isValidString(this.phoneCodeField.getText
      (
        )
      )
    && StringTools.isValidString(this.phoneNumberField.getText
      (
        )
      )
      )
    {
      result.setPhone
      (
        new Phone
        (
          this.phoneCodeField.getText
          (
            )
        , this.phoneNumberField.getText
          (
            )
        , this.phoneExtensionField.getText
          (
            )
        )
      );
    }
    else
    {
      result.setPhone
      (
        null
      );
    }

    // Example: ticked with 10 MiB and 7 days becomes new Quota(10485760, 604800000).
    result.setUploadsQuota
    (
      (this.uploadsQuotaCheckBox.isSelected
      (
        )
      ) ? createQuota(this.uploadsBytesSpinner.getLongValue
      (
        )
      , this.uploadsDaysSpinner.getLongValue
        (
          )
      )
        : null);
    result.setDownloadsQuota
    (
      (this.downloadsQuotaCheckBox.isSelected
      (
        )
      ) ? createQuota(this.downloadsBytesSpinner.getLongValue
      (
        )
      , this.downloadsDaysSpinner.getLongValue
        (
          )
      )
        : null);
    result.setTransfersQuota
    (
      (this.transfersQuotaCheckBox.isSelected
      (
        )
      ) ? createQuota(this.transfersBytesSpinner.getLongValue
      (
        )
      , this.transfersDaysSpinner.getLongValue
        (
          )
      )
        : null);

    // Sub-options are read only when the administration box is ticked. Otherwise every sub-setting
    // on the tab is dropped and administration is set to null.
    if (this.administrationCheckBox.isSelected
      (
        )
      )
    {
      DomainAdministration administration = new DomainAdministration();
      administration.setManageNonOwned
      (
        this.manageNonOwnedCheckBox.isSelected
        (
          )
      );
      // The count is boxed so that an unticked max-owned box can store null instead of a number.
      administration.setMaxOwnedCount
      (
        ((this.maxOwnedCheckBox.isSelected
        (
          )
        )) ? Integer.valueOf
        (
          this.maxOwnedSpinner.getIntValue
          (
            )
        )
          : null)
        ;
      administration.setAllowGroupAssignment
      (
        this.allowGroupAssignmentCheckBox.isSelected
        (
          )
      );
      administration.setAllowResourceMapping
      (
        this.allowResourceMappingCheckBox.isSelected
        (
          )
      );
      // A ticked box stores the field text as typed, including an empty string.
      administration.setRestrictDir
      (
        ((this.restrictDirCheckBox.isSelected
        (
          )
        )) ? this.restrictDirField.getText
        (
          )
        : null);
      administration.setShareQuotas
      (
        this.shareQuotasCheckBox.isSelected
        (
          )
      );
      administration.setAllowSetPhoneAuth
      (
        this.allowSetPhoneAuthCheckBox.isSelected
        (
          )
      );
      result.setAdministration
      (
        administration
      );
      // Early return, so the null assignment below applies only when the administration box is
      // unticked.
      return result;
    }
    result.setAdministration
    (
      null
    );

    return result;
  }

  /**
   * Accepts every form state: no field is checked before buildAccount runs.
   */
  public boolean isCorrect()
  {
    return true;
  }

  @Override
  public String toString()
  {
    // The panel's title, also used as the header's main text in updateTexts.
    return new StringResource(this.context, strings[22]).toString();
  }

  /**
   * Converts form units to stored units: bytes is in mebibytes (×1048576) and resetPeriod is in
   * days (×86400000 ms). Example: 2 and 30 give 2097152 bytes and 2592000000 ms. The arithmetic is
   * in long, so 1000000 MiB, about 1.05×10^12 bytes, fits.
   */
  private Quota createQuota(long bytes, long resetPeriod)
  {
    return new Quota(bytes * 1048576L, resetPeriod * 86400000L);
  }

  /**
   * A null quota gets a fixed no-quota text. Otherwise a template is filled with two values, the
   * bytes transferred so far and then the quota value, both formatted by ByteFormat.
   */
  private String describeQuota(TransferQuota quota)
  {
    if (quota != null)
    {
      Object[] values = {ByteFormat.format(quota.getTransferredBytes()), ByteFormat.format(quota.getValue())};
      return new StringResource(this.context, strings[26]).toString(values);
    }

    return new StringResource(this.context, strings[25]).toString();
  }

  /**
   * Sets every label and checkbox text through StringResource, then the header. The three bytes
   * labels share one table entry and the three days labels share another, so changing that entry
   * affects all three rows.
   */
  private void updateTexts()
  {
    this.usernameLabel.setText
    (
      new StringResource
      (
        this.context, strings[54]).toString
      (
        )
      );
    this.loginLabel.setText
    (
      new StringResource
      (
        this.context, strings[57]).toString
      (
        )
      );
    this.ownerCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[38]).toString
      (
        )
      );
    this.expirationCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[42]).toString
      (
        )
      );
    this.groupCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[34]).toString
      (
        )
      );
    this.bindedKeysLabel.setText
    (
      new StringResource
      (
        this.context, strings[51]).toString
      (
        )
      );
    this.enabledCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[55]).toString
      (
        )
      );
    this.securedCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[50]).toString
      (
        )
      );

    this.passwordChangingCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[35]).toString
      (
        )
      );
    this.emailFileTransferCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[29]).toString
      (
        )
      );
    this.phoneAuthCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[45]).toString
      (
        )
      );
    this.ignorePasswordAgingCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[59]).toString
      (
        )
      );

    this.phoneLabel.setText
    (
      new StringResource
      (
        this.context, strings[47]).toString
      (
        )
      );
    this.phoneCodeLabel.setText
    (
      new StringResource
      (
        this.context, strings[46]).toString
      (
        )
      );
    this.phoneExtensionLabel.setText
    (
      new StringResource
      (
        this.context, strings[30]).toString
      (
        )
      );

    this.uploadsQuotaCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[31]).toString
      (
        )
      );
    this.uploadsBytesLabel.setText
    (
      new StringResource
      (
        this.context, strings[58]).toString
      (
        )
      );
    this.uploadsDaysLabel.setText
    (
      new StringResource
      (
        this.context, strings[48]).toString
      (
        )
      );
    this.downloadsQuotaCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[41]).toString
      (
        )
      );
    this.downloadsBytesLabel.setText
    (
      new StringResource
      (
        this.context, strings[58]).toString
      (
        )
      );
    this.downloadsDaysLabel.setText
    (
      new StringResource
      (
        this.context, strings[48]).toString
      (
        )
      );
    this.transfersQuotaCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[33]).toString
      (
        )
      );
    this.transfersBytesLabel.setText
    (
      new StringResource
      (
        this.context, strings[58]).toString
      (
        )
      );
    this.transfersDaysLabel.setText
    (
      new StringResource
      (
        this.context, strings[48]).toString
      (
        )
      );

    this.uploadsQuotaLabel.setText
    (
      new StringResource
      (
        this.context, strings[37]).toString
      (
        )
      );
    this.downloadsQuotaLabel.setText
    (
      new StringResource
      (
        this.context, strings[49]).toString
      (
        )
      );
    this.transfersQuotaLabel.setText
    (
      new StringResource
      (
        this.context, strings[52]).toString
      (
        )
      );

    this.administrationCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[53]).toString
      (
        )
      );
    this.manageNonOwnedCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[56]).toString
      (
        )
      );
    this.maxOwnedCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[39]).toString
      (
        )
      );
    this.allowGroupAssignmentCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[44]).toString
      (
        )
      );
    this.allowResourceMappingCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[28]).toString
      (
        )
      );
    this.restrictDirCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[40]).toString
      (
        )
      );
    this.shareQuotasCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[32]).toString
      (
        )
      );
    this.allowSetPhoneAuthCheckBox.setText
    (
      new StringResource
      (
        this.context, strings[36]).toString
      (
        )
      );

    // The header shows the panel title from toString() plus a second resource text.
    headerPanel.setHeader
    (
      toString
    (
      )
      , new StringResource
      (
        this.context, strings[43]).toString
      (
        )
      );
  }

  /**
   * Builds the picker used by the browse button. Mode 1 is JFileChooser.DIRECTORIES_ONLY, so plain
   * files cannot be chosen.
   */
  private JFileChooser createFileChooser()
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle
    (
      new StringResource
      (
        this.context, strings[27]).toString
      (
        )
      );
    chooser.setFileSelectionMode
    (
      1)
    ;
    return chooser;
  }

  /**
   * Builds the four tabs in the order account, files, quotas, administration. updateTexts runs
   * last and fills every label at once.
   */
  private void buildLayout()
  {
    // Login is display-only; buildAccount never reads loginField, so this form cannot change the
    // account's login.
    this.loginField.setEditable(false);

    this.contentPanel.setLayout
    (
      new BorderLayout
      (
        )
      );

    this.tabbedPane.addTab
    (
      new StringResource
      (
        this.context, strings[13]).toString
      (
        )
      , createAccountPanel
      (
        )
      )
    ;
    this.tabbedPane.addTab
    (
      new StringResource
      (
        this.context, strings[14]).toString
      (
        )
      , this.filesPanel)
    ;
    this.tabbedPane.addTab
    (
      new StringResource
      (
        this.context, strings[15]).toString
      (
        )
      , createQuotaPanel
      (
        )
      )
    ;
    this.tabbedPane.addTab
    (
      new StringResource
      (
        this.context, strings[16]).toString
      (
        )
      , createAdministrationPanel
      (
        )
      )
    ;
    // The tabbed pane fills the content panel under a BorderLayout constraint taken from the
    // table.
    this.contentPanel.add
    (
      this.tabbedPane, strings[6]);

    updateTexts
    (
    );
  }

  /**
   * Registers the enabling for the group and expiration controls here rather than in the
   * constructor. The widgets are then placed row by row in a MigLayout whose constraint strings
   * come from the static table.
   */
  private JPanel createAccountPanel()
  {
    new EnablingController(this.groupCheckBox, new JComponent[]{this.groupCombo});
    new EnablingController(this.expirationCheckBox, new JComponent[]{this.expirationSpinner});
    // MigLayout takes the layout, column and row constraints, in that order.
    JPanel panel = new JPanel(new MigLayout(strings[8], strings[3], strings[2]));

    panel.add
    (
      this.usernameLabel)
    ;
    panel.add
    (
      this.usernameField, strings[7]);
    panel.add
    (
      this.loginLabel)
    ;
    panel.add
    (
      this.loginField, strings[1]);
    panel.add
    (
      new JButton
      (
        this.passwordAction)
      , strings[11]);

    panel.add
    (
      this.ownerCheckBox)
    ;
    panel.add
    (
      this.ownerCombo, strings[11]);

    panel.add
    (
      this.bindedKeysLabel, strings[0]);
    panel.add
    (
      new JScrollPane
      (
        this.bindedKeysList)
      , strings[5]);

    panel.add
    (
      this.phoneLabel)
    ;
    panel.add
    (
      this.emailField, strings[7]);
    panel.add
    (
      this.phoneCodeLabel)
    ;
    panel.add
    (
      this.phoneCodeField, strings[9]);
    panel.add
    (
      this.phoneNumberField)
    ;
    panel.add
    (
      this.phoneExtensionLabel)
    ;
    panel.add
    (
      this.phoneExtensionField, strings[11]);

    panel.add
    (
      this.groupCheckBox)
    ;
    panel.add
    (
      this.groupCombo, strings[11]);

    panel.add
    (
      this.expirationCheckBox)
    ;
    panel.add
    (
      this.expirationSpinner, strings[11]);

    panel.add
    (
      this.enabledCheckBox, strings[10]);
    panel.add
    (
      this.passwordChangingCheckBox)
    ;
    panel.add
    (
      this.phoneAuthCheckBox, strings[11]);

    panel.add
    (
      this.securedCheckBox, strings[4]);
    panel.add
    (
      this.emailFileTransferCheckBox, strings[11]);
    panel.add
    (
      this.ignorePasswordAgingCheckBox, strings[11]);

    panel.setBorder
    (
      UITools.createRecommendedBorder()
    );

    // The grid sits in a scroll pane inside a BorderLayout panel, so the long form can scroll when
    // the tab is short.
    JPanel result = new JPanel(new BorderLayout(0, 0));
    result.add
    (
      new JScrollPane
      (
        panel)
      , strings[6]);
    result.setBorder
    (
      UITools.createRecommendedBorder()
    );

    return result;
  }

  /**
   * Upper rows show the current usage fields. Below them are three editable rows, each made of a
   * checkbox, a MiB spinner, its label, a days spinner and its label.
   */
  private JPanel createQuotaPanel()
  {
    JPanel panel = new JPanel(new MigLayout(strings[8], strings[12], strings[2]));

    panel.add
    (
      this.uploadsQuotaLabel)
    ;
    panel.add
    (
      this.uploadsQuotaField, strings[11]);
    panel.add
    (
      this.downloadsQuotaLabel)
    ;
    panel.add
    (
      this.downloadsQuotaField, strings[11]);
    panel.add
    (
      this.transfersQuotaLabel)
    ;
    panel.add
    (
      this.transfersQuotaField, strings[11]);

    panel.add
    (
      this.uploadsQuotaCheckBox)
    ;
    panel.add
    (
      this.uploadsBytesSpinner, strings[9]);
    panel.add
    (
      this.uploadsBytesLabel)
    ;
    panel.add
    (
      this.uploadsDaysSpinner)
    ;
    panel.add
    (
      this.uploadsDaysLabel, strings[11]);

    panel.add
    (
      this.downloadsQuotaCheckBox)
    ;
    panel.add
    (
      this.downloadsBytesSpinner, strings[9]);
    panel.add
    (
      this.downloadsBytesLabel)
    ;
    panel.add
    (
      this.downloadsDaysSpinner)
    ;
    panel.add
    (
      this.downloadsDaysLabel, strings[11]);

    panel.add
    (
      this.transfersQuotaCheckBox)
    ;
    panel.add
    (
      this.transfersBytesSpinner, strings[9]);
    panel.add
    (
      this.transfersBytesLabel)
    ;
    panel.add
    (
      this.transfersDaysSpinner)
    ;
    panel.add
    (
      this.transfersDaysLabel)
    ;

    panel.setBorder
    (
      UITools.createRecommendedBorder()
    );
    return panel;
  }

  /**
   * The administration checkbox drives enabling of all seven sub-option checkboxes. The max-owned
   * and restrict-dir boxes additionally drive their own inputs, and restrict-dir also drives the
   * browse button.
   */
  private JPanel createAdministrationPanel()
  {
    new EnablingController(this.maxOwnedCheckBox, new JComponent[]{this.maxOwnedSpinner});
    new EnablingController(this.restrictDirCheckBox, new JComponent[]{this.restrictDirField, this.browseButton});

    new EnablingController(this.administrationCheckBox, new JComponent[]{this.manageNonOwnedCheckBox, this.maxOwnedCheckBox, this.allowGroupAssignmentCheckBox, this.allowResourceMappingCheckBox, this.restrictDirCheckBox, this.shareQuotasCheckBox, this.allowSetPhoneAuthCheckBox});

    // The listener receives this panel and hears every state change of the administration box,
    // including the one loadAccount makes.
    this.administrationCheckBox.addItemListener(new DomainItemListener(this));

    JPanel panel = new JPanel(new MigLayout(strings[8], strings[19], strings[2]));

    panel.add
    (
      this.administrationCheckBox, strings[20]);
    panel.add
    (
      this.manageNonOwnedCheckBox, strings[20]);
    panel.add
    (
      this.maxOwnedCheckBox, strings[17]);
    panel.add
    (
      this.maxOwnedSpinner, strings[11]);
    panel.add
    (
      this.allowGroupAssignmentCheckBox, strings[20]);
    panel.add
    (
      this.allowResourceMappingCheckBox, strings[20]);
    panel.add
    (
      this.restrictDirCheckBox, strings[18]);
    panel.add
    (
      this.restrictDirField, strings[21]);
    panel.add
    (
      this.browseButton, strings[11]);
    panel.add
    (
      this.shareQuotasCheckBox, strings[20]);
    panel.add
    (
      this.allowSetPhoneAuthCheckBox, strings[20]);

    panel.setBorder
    (
      UITools.createRecommendedBorder()
    );

    return panel;
  }

  /**
   * Copies the stored account into the widgets. groups is needed to map the stored group name back
   * to a Group object for the combo.
   */
  private void loadAccount(Group[] groups)
  {
    this.usernameField.setText
    (
      this.account.getUsername
      (
      )
      );
    this.loginField.setText
    (
      this.account.getLogin
      (
      )
      );

    // The owner box is ticked only for a valid owner string and a non-empty list. A non-editable
    // JComboBox ignores setSelectedItem for an item not in its list, so an unknown owner leaves
    // the previous selection while the box stays ticked.
    if ((StringTools.isValidString(this.account.getOwner
      (
        )
      ))
    && (this.ownerCombo.getItemCount
      (
        )
      > 0)
      )
    {
      this.ownerCheckBox.setSelected(true);
      this.ownerCombo.setSelectedItem
      (
        this.account.getOwner
        (
        )
      );
    }
    else
    {
      this.ownerCheckBox.setSelected(false);
    }

    if (this.account.getExpirationDate
      (
      )
    != null)
    {
      this.expirationCheckBox.setSelected(true);
      this.expirationSpinner.setValue
      (
        this.account.getExpirationDate
        (
        )
      );
    }
    else
    {
      this.expirationCheckBox.setSelected(false);
    }

    // The group box follows the stored name alone, even when groups is empty and the box is
    // disabled.
    this.groupCheckBox.setSelected
    (
      this.account.getGroupName
      (
      )
      != null
    );
    // A null or unknown name makes findGroup return null, which clears the combo selection to
    // index -1. buildAccount then stores a null group even if the box is ticked.
    this.groupCombo.setSelectedItem
    (
      findGroup(this.account.getGroupName(), groups)
    );

    String[] bindedKeys = this.account.getBindedKeys
    (
      );
    // A null key list is replaced by an empty array so that no key is selected.
    this.bindedKeysList.setSelected
    (
      (bindedKeys != null) ? bindedKeys : new Object[0]);
    this.enabledCheckBox.setSelected
    (
      this.account.isEnabled
      (
        )
      );
    this.securedCheckBox.setSelected
    (
      this.account.isSecured
      (
        )
      );

    this.passwordChangingCheckBox.setSelected
    (
      this.account.getPasswordChangingAllowed
      (
      )
    );
    this.emailFileTransferCheckBox.setSelected
    (
      this.account.isEmailFileTransferAllowed
      (
      )
    );
    this.phoneAuthCheckBox.setSelected
    (
      this.account.isUsePhoneAuthentication
      (
      )
    );
    this.ignorePasswordAgingCheckBox.setSelected
    (
      this.account.isIgnorePasswordAgingRules
      (
      )
    );

    this.emailField.setText
    (
      this.account.getEmailAddress
      (
      )
    );
    // Without a stored phone all three phone fields are blank, which buildAccount turns back into
    // a null phone.
    this.phoneCodeField.setText
    (
      (this.account.getPhone
      (
        )
      != null) ? this.account.getPhone
        (
        )
      .getCode
      (
        )
      : "");
    this.phoneNumberField.setText
    (
      (this.account.getPhone
      (
        )
      != null) ? this.account.getPhone
        (
        )
      .getNumber
      (
        )
      : "");
    this.phoneExtensionField.setText
    (
      (this.account.getPhone
      (
        )
      != null) ? this.account.getPhone
        (
        )
      .getExtension
      (
        )
      : "");

    this.filesPanel.setFiles
    (
      this.account.getResources
      (
      )
    );

    this.uploadsQuotaCheckBox.setSelected
    (
      this.account.getUploadsQuota
      (
      )
      != null
    );
    // Integer division truncates to whole MiB: a stored 1572864 bytes (1.5 MiB) shows 1 and is
    // saved back as 1048576. Without a quota the spinner shows 1000.
    this.uploadsBytesSpinner.setLongValue
    (
      (this.account.getUploadsQuota
      (
        )
      != null) ? this.account.getUploadsQuota
        (
        )
      .getBytes
      (
        )
      / 1048576L
      : 1000L);
    // Periods are shown in whole days: 129600000 ms (1.5 days) shows 1. Without a quota the
    // default is 1 day.
    this.uploadsDaysSpinner.setLongValue
    (
      (this.account.getUploadsQuota
      (
        )
      != null) ? this.account.getUploadsQuota
        (
        )
      .getResetPeriod
      (
        )
      / 86400000L
      : 1L);
    this.downloadsQuotaCheckBox.setSelected
    (
      this.account.getDownloadsQuota
      (
      )
      != null
    );
    this.downloadsBytesSpinner.setLongValue
    (
      (this.account.getDownloadsQuota
      (
        )
      != null) ? this.account.getDownloadsQuota
        (
        )
      .getBytes
      (
        )
      / 1048576L
      : 1000L);
    this.downloadsDaysSpinner.setLongValue
    (
      (this.account.getDownloadsQuota
      (
        )
      != null) ? this.account.getDownloadsQuota
        (
        )
      .getResetPeriod
      (
        )
      / 86400000L
      : 1L);
    this.transfersQuotaCheckBox.setSelected
    (
      this.account.getTransfersQuota
      (
      )
      != null
    );
    this.transfersBytesSpinner.setLongValue
    (
      (this.account.getTransfersQuota
      (
        )
      != null) ? this.account.getTransfersQuota
        (
        )
      .getBytes
      (
        )
      / 1048576L
      : 1000L);
    this.transfersDaysSpinner.setLongValue
    (
      (this.account.getTransfersQuota
      (
        )
      != null) ? this.account.getTransfersQuota
        (
        )
      .getResetPeriod
      (
        )
      / 86400000L
      : 1L);

    DomainAdministration administration = this.account.getAdministration
    (
      );
    // With no administration only the main box is cleared. The sub-option boxes keep their initial
    // state, and buildAccount ignores them while the main box is unticked.
    if (administration != null)
    {
      this.administrationCheckBox.setSelected(true);
      this.manageNonOwnedCheckBox.setSelected
      (
        administration.isManageNonOwned
        (
        )
      );
      if (administration.getMaxOwnedCount
        (
        )
      != null)
      {
        this.maxOwnedCheckBox.setSelected(true);
        this.maxOwnedSpinner.setIntValue
        (
          administration.getMaxOwnedCount
          (
          )
          .intValue
          (
          )
        );
      }
      else
      {
        this.maxOwnedCheckBox.setSelected(false);
      }
      this.allowGroupAssignmentCheckBox.setSelected
      (
        administration.isAllowGroupAssignment
        (
        )
      );
      this.allowResourceMappingCheckBox.setSelected
      (
        administration.isAllowResourceMapping
        (
        )
      );
      // A null restrict dir leaves the field empty, which lets fillRestrictDir propose a path
      // later.
      if (administration.getRestrictDir
        (
        )
      != null)
      {
        this.restrictDirCheckBox.setSelected(true);
        this.restrictDirField.setText
        (
          administration.getRestrictDir
          (
          )
        );
      }
      else
      {
        this.restrictDirCheckBox.setSelected(false);
      }
      this.shareQuotasCheckBox.setSelected
      (
        administration.isShareQuotas
        (
        )
      );
      this.allowSetPhoneAuthCheckBox.setSelected
      (
        administration.isAllowSetPhoneAuth
        (
        )
      );
    }
    else
    {
      this.administrationCheckBox.setSelected(false);
    }
  }

  /**
   * Linear search by exact name that returns the first match or null. A null name never matches,
   * because equals(null) is false for every group.
   */
  private Object findGroup(String name, Group[] groups)
  {
    for (Group group : groups)
    {
      if (group.getName().equals(name))
      {
        return group;
      }
    }
    return null;
  }

  /**
   * Casts element by element into a new String array of the same length; an empty input yields an
   * empty array.
   */
  private String[] toStringArray(Object[] values)
  {
    String[] result = new String[values.length];
    for (int i = 0; i < result.length; ++i)
    {
      result[i] = ((String) values[i]);
    }

    return result;
  }

  /**
   * Fills only an empty restrict-dir field, so a path typed or loaded earlier is never
   * overwritten. When a local resource exists, its real path is entered and the box is ticked.
   */
  private void fillRestrictDir()
  {
    if (this.restrictDirField.getText().length() == 0)
    {
      // Uses the resources of the account passed to the constructor, not the current contents of
      // the files tab.
      String path = findRealPath(this.account);
      if (path != null)
      {
        this.restrictDirCheckBox.setSelected(true);
        this.restrictDirField.setText(path);
      }
    }
  }

  /**
   * Prefers the local resource whose path equals the VFS separator and stops as soon as it is
   * found. Otherwise it keeps the first local resource seen. Example: local A followed by a local
   * root entry gives the root's real path; local A alone gives A's real path; no local entries
   * gives null.
   */
  private String findRealPath(Account account)
  {
    VirtualLocalFileDescriptor selected = null;

    for (VirtualFileDescriptor file : Arrays.asList(account.getResources()))
    {
      if (file instanceof VirtualLocalFileDescriptor)
      {
        if (selected == null)
        {
          selected = (VirtualLocalFileDescriptor) file;
        }
        if (VfsPaths.getSeparator().equals(file.getPath()))
        {
          selected = (VirtualLocalFileDescriptor) file;
          break;
        }
      }
    }

    return (selected != null) ? selected.getRealPath() : null;
  }

  private final Account account;
  private final JLabel usernameLabel;
  private final JTextField usernameField;
  private final JLabel loginLabel;
  private final JTextField loginField;

  /**
   * Holds any password typed for this account until buildAccount collects it.
   */
  private final TestAccountAction passwordAction;

  private final JCheckBox ownerCheckBox;
  private final JComboBox ownerCombo;
  private final JCheckBox expirationCheckBox;
  private final JSpinner expirationSpinner;
  private final JCheckBox groupCheckBox;
  private final JComboBox groupCombo;
  private final JLabel bindedKeysLabel;
  private final SelectableList bindedKeysList;

  private final JCheckBox enabledCheckBox;
  private final JCheckBox securedCheckBox;
  private final JCheckBox passwordChangingCheckBox;
  private final JCheckBox emailFileTransferCheckBox;
  private final JCheckBox phoneAuthCheckBox;
  private final JCheckBox ignorePasswordAgingCheckBox;

  private final JLabel phoneLabel;
  private final JTextField emailField;
  private final JLabel phoneCodeLabel;
  private final JTextField phoneCodeField;
  private final JTextField phoneNumberField;
  private final JLabel phoneExtensionLabel;
  private final JTextField phoneExtensionField;

  private final VirtualFilesPanel filesPanel;

  private final JCheckBox uploadsQuotaCheckBox;
  private final IntegerSpinner uploadsBytesSpinner;
  private final JLabel uploadsBytesLabel;
  private final IntegerSpinner uploadsDaysSpinner;
  private final JLabel uploadsDaysLabel;
  private final JCheckBox downloadsQuotaCheckBox;
  private final IntegerSpinner downloadsBytesSpinner;
  private final JLabel downloadsBytesLabel;
  private final IntegerSpinner downloadsDaysSpinner;
  private final JLabel downloadsDaysLabel;
  private final JCheckBox transfersQuotaCheckBox;
  private final IntegerSpinner transfersBytesSpinner;
  private final JLabel transfersBytesLabel;
  private final IntegerSpinner transfersDaysSpinner;
  private final JLabel transfersDaysLabel;

  private final JLabel uploadsQuotaLabel;
  private final LabelField uploadsQuotaField;
  private final JLabel downloadsQuotaLabel;
  private final LabelField downloadsQuotaField;
  private final JLabel transfersQuotaLabel;
  private final LabelField transfersQuotaField;

  private final JCheckBox administrationCheckBox;
  private final JCheckBox manageNonOwnedCheckBox;
  private final JCheckBox maxOwnedCheckBox;
  private final IntegerSpinner maxOwnedSpinner;
  private final JCheckBox allowGroupAssignmentCheckBox;
  private final JCheckBox allowResourceMappingCheckBox;
  private final JCheckBox restrictDirCheckBox;
  private final JTextField restrictDirField;
  private final JCheckBox shareQuotasCheckBox;
  private final JCheckBox allowSetPhoneAuthCheckBox;
  private final JButton browseButton;

  private final JTabbedPane tabbedPane;
  private static final String datePattern;
  private static final String[] strings;
  /**
   * 1048576 is 1024 × 1024, the same factor createQuota and loadAccount write inline.
   */
  private static final int MEGABYTE = 1048576;
  /**
   * Fills the date pattern and the 60-entry table once, at class load. Indices 0 to 59 are all
   * read by the instance methods, so the table size must match the highest index used plus one.
   */
  static
  {
    String[] buffer = new String[60];

    datePattern = decodeString(decodeChars(""));

    buffer[0] = decodeString(decodeChars(""));
    buffer[1] = decodeString(decodeChars(""));
    buffer[2] = decodeString(decodeChars(""));
    buffer[3] = decodeString(decodeChars(""));
    buffer[4] = decodeString(decodeChars(""));
    buffer[5] = decodeString(decodeChars(""));
    buffer[6] = decodeString(decodeChars(""));
    buffer[7] = decodeString(decodeChars(""));
    buffer[8] = decodeString(decodeChars(""));
    buffer[9] = decodeString(decodeChars(""));
    buffer[10] = decodeString(decodeChars(""));
    buffer[11] = decodeString(decodeChars(""));
    buffer[12] = decodeString(decodeChars(""));
    buffer[13] = decodeString(decodeChars(""));
    buffer[14] = decodeString(decodeChars(""));
    buffer[15] = decodeString(decodeChars(""));
    buffer[16] = decodeString(decodeChars(""));
    buffer[17] = decodeString(decodeChars(""));
    buffer[18] = decodeString(decodeChars(""));
    buffer[19] = decodeString(decodeChars(""));
    buffer[20] = decodeString(decodeChars(""));
    buffer[21] = decodeString(decodeChars(""));
    buffer[22] = decodeString(decodeChars(""));
    buffer[23] = decodeString(decodeChars(""));
    buffer[24] = decodeString(decodeChars(""));
    buffer[25] = decodeString(decodeChars(""));
    buffer[26] = decodeString(decodeChars(""));
    buffer[27] = decodeString(decodeChars(""));
    buffer[28] = decodeString(decodeChars(""));
    buffer[29] = decodeString(decodeChars(""));
    buffer[30] = decodeString(decodeChars(""));
    buffer[31] = decodeString(decodeChars(""));
    buffer[32] = decodeString(decodeChars(""));
    buffer[33] = decodeString(decodeChars(""));
    buffer[34] = decodeString(decodeChars(""));
    buffer[35] = decodeString(decodeChars(""));
    buffer[36] = decodeString(decodeChars(""));
    buffer[37] = decodeString(decodeChars(""));
    buffer[38] = decodeString(decodeChars(""));
    buffer[39] = decodeString(decodeChars(""));
    buffer[40] = decodeString(decodeChars(""));
    buffer[41] = decodeString(decodeChars(""));
    buffer[42] = decodeString(decodeChars(""));
    buffer[43] = decodeString(decodeChars(""));
    buffer[44] = decodeString(decodeChars(""));
    buffer[45] = decodeString(decodeChars(""));
    buffer[46] = decodeString(decodeChars(""));
    buffer[47] = decodeString(decodeChars(""));
    buffer[48] = decodeString(decodeChars(""));
    buffer[49] = decodeString(decodeChars(""));
    buffer[50] = decodeString(decodeChars(""));
    buffer[51] = decodeString(decodeChars(""));
    buffer[52] = decodeString(decodeChars(""));
    buffer[53] = decodeString(decodeChars(""));
    buffer[54] = decodeString(decodeChars(""));
    buffer[55] = decodeString(decodeChars(""));
    buffer[56] = decodeString(decodeChars(""));
    buffer[57] = decodeString(decodeChars(""));
    buffer[58] = decodeString(decodeChars(""));
    buffer[59] = decodeString(decodeChars(""));

    strings = buffer;
  }

  /**
   * Static, package-level entry that lets other classes in this package run fillRestrictDir on a
   * given editor.
   */
  static void fillRestrictDirFor(AccountEditorPanel editor) {
    editor.fillRestrictDir();
  }

  private static char[] decodeChars(String value)
  {
    char[] chars = value.toCharArray();
    // Only a one-character input gets this extra XOR with 0x5d before decodeString applies its
    // positional mask.
    if (chars.length == 1)
    {
      chars[0] ^= 0x5d;
    }
    return chars;
  }

  // Restores a string stored XOR-masked with a rotating five-value key.
  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key cycles every five characters: index 7 takes 7 % 5 = 2 and so key 43, and index 10
      // returns to key 102.
      switch (i % 5)
      {
        case 0:
          key = 102;
          break;
        case 1:
          key = 118;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 93;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning returns the canonical instance, so equal texts share one String object.
    return new String(chars).intern();
  }
}
