/*
 * Builds a Swing form for creating or editing a DirectoryMonitor and turns the form back into a
 * new monitor. The two-argument constructor creates and labels the fields, lays them out with
 * MigLayout and applies defaults. The three-argument constructor runs that first, then overwrites
 * the fields with an existing monitor's values and locks the name. The spinners show seconds and
 * megabytes, and these are converted to and from the milliseconds and bytes that the monitor
 * stores. buildMonitor depends on isCorrect, which notifies the user and focuses the first empty
 * required field before it returns false.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DirectoryMonitorPanel extends ServicePanel2 {

    /**
     * Spinner values are in seconds while the monitor stores milliseconds, so loading divides by
     * this and building multiplies by it.
     */
    private static final long MILLIS_PER_SECOND     = 1000L;
    /**
     * Used when loading a quota: the stored byte count is divided by 1048576 to give whole
     * megabytes, e.g. 10485760 bytes shows as 10.
     */
    private static final long BYTES_PER_MEGABYTE    = 1024L * 1024;
    /**
     * Same 1048576 factor as BYTES_PER_MEGABYTE, applied when building, so 10 in the quota spinner
     * becomes a 10485760-byte quota.
     */
    private static final long QUOTA_BYTES_PER_MEGABYTE = 1024 * 1024;
    private static final long SPINNER_STEP = 100L;

    private final JLabel nameLabel = new MarkedLabel();

    private final JTextField nameField   = new JTextField(30);

    private final JLabel pathLabel = new MarkedLabel();

    private final JTextField pathField   = new JTextField(30);

    /**
     * Field initializers run in declaration order after the superclass constructor, so pathField
     * must stay declared above this line; createBrowseAction hands pathField to the action.
     */
    private final JButton browseButton =
            new JButton(createBrowseAction());

    private final JLabel timeoutLabel = new JLabel();

    /**
     * Timeout in seconds; applyDefaults replaces the initial value with 600 for new monitors.
     */
    private final IntegerSpinner timeoutSpinner =
            new IntegerSpinner(1L, 3600L, 10L);

    private final JCheckBox latencyCheck = new JCheckBox();

    private final IntegerSpinner latencySpinner =
            new IntegerSpinner(1L, 3600L, 5L, 5L);

    private final JCheckBox quotaCheck = new JCheckBox();

    /**
     * Quota in megabytes; buildMonitor reads it only when quotaCheck is selected.
     */
    private final IntegerSpinner quotaSpinner =
            new IntegerSpinner(1L, 1024L * 1024, 10L, SPINNER_STEP);

    private final JCheckBox ownerCheck = new JCheckBox();

    /**
     * Holds the domain's sorted login names; it is created in the constructor body because loading
     * the names needs the domain name.
     */
    private final JComboBox ownerCombo;

    private final JCheckBox addingCheck = new JCheckBox();
    private final JCheckBox changingCheck = new JCheckBox();
    private final JCheckBox deletingCheck = new JCheckBox();
    private final JCheckBox recursiveCheck = new JCheckBox();

    /**
     * Creates the form for a new monitor. ownerCombo is assigned before layoutFields, which wires
     * its enabling controller and checks whether it is empty.
     */
    public DirectoryMonitorPanel(EventContext context, String domainName) {
        super(context, new JPanel());
        this.ownerCombo = new JComboBox(loadOwnerNames(domainName));
        setLabelTexts();
        layoutFields();
        applyDefaults();
    }

    /**
     * Opens an existing monitor. The delegated constructor applies the defaults first, and the
     * monitor's values then overwrite them, including the three event checkboxes.
     */
    public DirectoryMonitorPanel(
            EventContext context,
            String domainName,
            DirectoryMonitor monitor) {
        this(context, domainName);

        nameField.setText(monitor.getName());

        pathField.setText(monitor.getPathname());

        long timeoutMillis = monitor.getTimeout();
        // Integer division truncates: a stored 90500 ms timeout shows as 90 seconds and is saved
        // back as 90000 ms.
        timeoutSpinner.setLongValue(timeoutMillis / MILLIS_PER_SECOND);

        Long latency = monitor.getLatencyPeriod();
        // A null latency leaves the checkbox cleared, so buildMonitor writes null back instead of
        // the spinner value.
        if (latency != null) {
            latencyCheck.setSelected(true);

            latencySpinner.setLongValue(latency / MILLIS_PER_SECOND);
        }

        DirectoryQuota quota = monitor.getQuota();
        if (quota != null) {
            quotaCheck.setSelected(true);

            // Truncates like the timeout: a quota of 1572864 bytes (1.5 MB) shows as 1 and is
            // saved back as 1048576 bytes.
            quotaSpinner.setLongValue(
                    quota.getValue() / BYTES_PER_MEGABYTE);
        }

        String owner = monitor.getOwner();
        if (owner != null) {
            ownerCombo.setSelectedItem(owner);

            DefaultComboBoxModel model =
                    (DefaultComboBoxModel)ownerCombo.getModel();

            // The checkbox is selected only when the stored owner is still one of the loaded
            // logins; otherwise it stays cleared and the owner is dropped on save.
            int ownerIndex = model.getIndexOf(owner);
            ownerCheck.setSelected(ownerIndex != -1);
        }

        addingCheck.setSelected(monitor.getMonitorAdding());
        changingCheck.setSelected(monitor.getMonitorChanging());
        deletingCheck.setSelected(monitor.getMonitorDeleting());
        recursiveCheck.setSelected(monitor.getMonitorRecursively());

        // The name cannot change once a monitor exists, so editing cannot rename it.
        nameField.setEnabled(false);
    }

    /**
     * Converts seconds to milliseconds and megabytes to bytes, e.g. timeout 600 becomes 600000 ms
     * and quota 10 becomes 10485760 bytes. Each optional part becomes null when its checkbox is
     * cleared. The state assertion requires isCorrect to pass first.
     */
    public DirectoryMonitor buildMonitor() {
        Assert.isValidState(
                isCorrect(),
                strings[10]);

        return new DirectoryMonitor(
                nameField.getText(),
                pathField.getText(),
                timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
                addingCheck.isSelected(),
                changingCheck.isSelected(),
                deletingCheck.isSelected(),
                recursiveCheck.isSelected(),
                quotaCheck.isSelected()
                    ? new DirectoryQuota(
                            quotaSpinner.getLongValue() *
                                    QUOTA_BYTES_PER_MEGABYTE)
                    : null,
                latencyCheck.isSelected()
                    ? new Long(
                            latencySpinner.getLongValue() *
                                    MILLIS_PER_SECOND)
                    : null,
                ownerCheck.isSelected()
                    ? ownerCombo.getSelectedItem().toString()
                    : null);
    }

    /**
     * Checks the name before the path, so when both are empty only the name error is shown and
     * focused. A failed check arrives as a VerificationException that carries the message and the
     * offending component.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(
                    nameField,
                    strings[3]);
            ComponentVerifier.notEmpty(
                    pathField,
                    strings[2]);

            return true;
        } catch (VerificationException e) {
            new Notification(
                    context,
                    strings[1],
                    e.getMessage()).show();

            e.getComponent().requestFocus();

            return false;
        }
    }

    /**
     * Runs from the browseButton field initializer, before the constructor body, so it depends
     * only on context and the fields declared above browseButton.
     */
    private Action createBrowseAction() {
        return new BrowseAction(
                new StringResource(context, strings[0]).toString(),
                '\0',
                createFileChooser(),
                pathField);
    }

    private JFileChooser createFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, strings[23]).toString());
        // Only directories can be picked, because the path names a directory to watch.
        result.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        return result;
    }

    /**
     * Each visible text is looked up through StringResource with a key taken from the string
     * table; the header gets a title and a description the same way.
     */
    private void setLabelTexts() {
        nameLabel.setText(new StringResource(context, strings[19]).toString());
        pathLabel.setText(new StringResource(context, strings[16]).toString());
        timeoutLabel.setText(new StringResource(context, strings[20]).toString());

        addingCheck.setText(new StringResource(context, strings[13]).toString());
        changingCheck.setText(new StringResource(context, strings[17]).toString());
        deletingCheck.setText(new StringResource(context, strings[21]).toString());
        recursiveCheck.setText(new StringResource(context, strings[18]).toString());
        quotaCheck.setText(new StringResource(context, strings[11]).toString());
        latencyCheck.setText(new StringResource(context, strings[14]).toString());
        ownerCheck.setText(new StringResource(context, strings[15]).toString());
        headerPanel.setHeader(new StringResource(context, strings[22]).toString(),
                new StringResource(context, strings[12]).toString());
    }

    /**
     * Each EnablingController ties an optional control to its checkbox. When no accounts were
     * loaded, both owner controls are disabled so no owner can be chosen.
     */
    private void layoutFields() {
        new EnablingController(
                latencyCheck,
                new JComponent[] { latencySpinner });

        new EnablingController(
                quotaCheck,
                new JComponent[] { quotaSpinner });

        new EnablingController(
                ownerCheck,
                new JComponent[] { ownerCombo });

        if (ownerCombo.getModel().getSize() == 0) {
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }

        // The column and row constraints, and the per-component constraints below, come from the
        // string table. Components are added row by row, label first and then field.
        contentPanel.setLayout(new MigLayout("", strings[6], strings[9]));

        contentPanel.add(nameLabel);
        contentPanel.add(nameField, strings[5]);

        contentPanel.add(pathLabel);
        contentPanel.add(pathField, strings[4]);
        contentPanel.add(browseButton, strings[8]);

        contentPanel.add(timeoutLabel);
        contentPanel.add(timeoutSpinner, strings[8]);

        contentPanel.add(latencyCheck);
        contentPanel.add(latencySpinner, strings[8]);

        contentPanel.add(ownerCheck);
        contentPanel.add(ownerCombo, strings[8]);

        contentPanel.add(quotaCheck);
        contentPanel.add(quotaSpinner, strings[8]);

        contentPanel.add(addingCheck, strings[7]);
        contentPanel.add(changingCheck, strings[7]);
        contentPanel.add(deletingCheck, strings[7]);
        contentPanel.add(recursiveCheck, strings[7]);
    }

    /**
     * A new monitor defaults to a 600 second (ten minute) timeout and watches additions, changes
     * and deletions, but not subdirectories.
     */
    private void applyDefaults() {
        timeoutSpinner.setIntValue(10 * 60);

        addingCheck.setSelected(true);
        changingCheck.setSelected(true);
        deletingCheck.setSelected(true);
    }

    private String[] loadOwnerNames(String domainName) {
        // A TreeSet gives the combo sorted, duplicate-free names, e.g. logins "bob", "alice",
        // "bob" become {"alice", "bob"}.
        SortedSet result = new TreeSet();

        Account[] accounts = new AccountLoader(context, domainName).load().getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            result.add(account.getLogin());
        }

        return (String[])result.toArray(new String[result.size()]);
    }

    /**
     * Lookup keys, layout constraints and messages referenced by index throughout the class,
     * filled once by the static initializer.
     */
    private static final String[] strings;

    private static char[] toKeyChars(String k) {
        char[] keyChars = k.toCharArray();
        // Only a one-character input is XORed here, with 0x42; input of any other length is
        // returned as its plain char array.
        if (keyChars.length == 1) {
            keyChars[0] ^= 0x42;
        }
        return keyChars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] k) {
        // Works in place: chars is the same array as k, so the argument itself is changed.
        char[] chars = k;
        for (int i = 0, l = k.length; i < l; ++i) {
            // Position 7, for example, gives 7 % 5 = 2 and is XORed with 0x41.
            int index = i % 5;
            if (index == 0) {
                chars[i] ^= 0x26;
            } else if (index == 1) {
                chars[i] ^= 0x2C;
            } else if (index == 2) {
                chars[i] ^= 0x41;
            } else if (index == 3) {
                chars[i] ^= 0x26;
            } else {
                chars[i] ^= 0x42;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static {
        // Entry order fixes the indexes used elsewhere in the class; inserting or removing an
        // entry shifts every later strings[n] reference.
        strings = new String[] {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))
        };
    }

}
