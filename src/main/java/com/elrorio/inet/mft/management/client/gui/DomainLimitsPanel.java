/*
 * Lets a user view and edit eleven per-domain settings (connection, session, file-size, periodic
 * transfer and authorization limits) as rows of a checkbox plus one to three spinners inside a
 * tab. The constructor fetches the domain's existing service descriptor of each type, builds and
 * wires the controls, sets their texts, lays them out, and finally calls updateControls to copy
 * the descriptor fields into the controls. updateDescriptors copies the controls back into those
 * fields. getServiceDescriptors instead returns a fresh array built from the checked rows only.
 * Both directions convert between spinner units (megabytes, days, minutes) and the descriptors'
 * bytes and milliseconds, and a static block fills the text keys, layout strings and icon.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * Tab for a single domain; a descriptor field that is null means its row is shown unchecked with
 * default spinner values.
 */
public final class DomainLimitsPanel extends AbstractDomainTab {


    //------------------------------------------------------------------------
    // Fields
    //------------------------------------------------------------------------

    // descriptors
    private MaxConcurrentConnectionsServiceDescriptor maxConcurrentConnectionsDescriptor;
    /**
     * With the field above, these hold the panel's current settings, one per service type;
     * updateControls reads them, and updateDescriptors rewrites every one, setting it to null when
     * its row is unchecked.
     */
    private MaxIPConnectionsServiceDescriptor maxIPConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor maxSessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor maxSessionUploadsDescriptor;
    private MaxFileDownloadSizeServiceDescriptor maxFileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor maxFileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor maxUploadsDescriptor;
    private MaxDownloadsServiceDescriptor maxDownloadsDescriptor;
    private MaxTransfersServiceDescriptor maxTransfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;

    // controls

    private final JCheckBox concurrentConnectionsBox;
    /**
     * Each setting has one JCheckBox, one to three IntegerSpinners and, for some rows, JLabels for
     * unit texts; the constructor ties every spinner to its row's checkbox through an
     * EnablingController.
     */
    private final IntegerSpinner concurrentConnectionsSpinner;
    private final JCheckBox ipConnectionsBox;
    private final IntegerSpinner ipConnectionsSpinner;
    private final JCheckBox sessionDownloadsBox;
    private final IntegerSpinner sessionDownloadsSpinner;
    private final JCheckBox sessionUploadsBox;
    private final IntegerSpinner sessionUploadsSpinner;
    private final JCheckBox fileDownloadSizeBox;
    private final IntegerSpinner fileDownloadSizeSpinner;
    private final JLabel fileDownloadSizeLabel;
    private final JCheckBox fileUploadSizeBox;
    private final IntegerSpinner fileUploadSizeSpinner;
    private final JLabel fileUploadSizeLabel;
    private final JCheckBox uploadsBox;
    private final IntegerSpinner uploadsLimitSpinner;
    private final JLabel uploadsLimitLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsBox;
    private final IntegerSpinner downloadsLimitSpinner;
    private final JLabel downloadsLimitLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersBox;
    private final IntegerSpinner transfersLimitSpinner;
    private final JLabel transfersLimitLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    private final JCheckBox accountAuthorizationBox;
    private final IntegerSpinner accountAttemptsSpinner;
    private final JLabel accountAttemptsLabel;
    private final IntegerSpinner accountTimeoutSpinner;
    private final JLabel accountTimeoutLabel;
    private final IntegerSpinner accountRestoringSpinner;
    private final JLabel accountRestoringLabel;
    private final JCheckBox ipAuthorizationBox;
    private final IntegerSpinner ipAttemptsSpinner;
    private final JLabel ipAttemptsLabel;
    private final IntegerSpinner ipTimeoutSpinner;
    private final JLabel ipTimeoutLabel;
    private final IntegerSpinner ipRestoringSpinner;
    private final JLabel ipRestoringLabel;

    // actions
    private final Action resetLimitsAction;
    /**
     * Both actions are created once in the constructor and shared by the button row and by every
     * popup that showMenu builds.
     */
    private final Action clearLimitsAction;

    /**
     * Public static counter that the constructor and updateControls read on entry; updateControls
     * may overwrite it, and the constructor increments AbstractEvent.eventCheck when it is
     * nonzero.
     */
    public static int checkCounter;


    //------------------------------------------------------------------------
    // Static initialization
    //------------------------------------------------------------------------

    static {
        // The nine panel strings are filled into this local array and published to panelStrings in
        // a single assignment at the end. Index 0 is the button-panel constraint, 1 the timeout
        // label text, 2 the size unit text, 3 the tab title, 4 and 5 the MigLayout row and column
        // constraints, and 6 to 8 per-cell constraints.
        String[] strings = new String[9];
        // Every text key and the icon path below pass through encodeChars and then decodeString,
        // which returns an interned String.
        downloadsText = decodeString(encodeChars(""));
        periodUnitText = decodeString(encodeChars(""));
        concurrentConnectionsText = decodeString(encodeChars(""));
        ipAuthText = decodeString(encodeChars(""));
        attemptsText = decodeString(encodeChars(""));
        limitUnitText = decodeString(encodeChars(""));
        sessionUploadsText = decodeString(encodeChars(""));
        uploadsText = decodeString(encodeChars(""));
        fileDownloadSizeText = decodeString(encodeChars(""));
        fileUploadSizeText = decodeString(encodeChars(""));
        sessionDownloadsText = decodeString(encodeChars(""));
        restoringText = decodeString(encodeChars(""));
        ipConnectionsText = decodeString(encodeChars(""));
        accountAuthText = decodeString(encodeChars(""));
        transfersText = decodeString(encodeChars(""));
        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
        strings[2] = decodeString(encodeChars(""));
        strings[3] = decodeString(encodeChars(""));
        strings[4] = decodeString(encodeChars(""));
        strings[5] = decodeString(encodeChars(""));
        strings[6] = decodeString(encodeChars(""));
        strings[7] = decodeString(encodeChars(""));
        strings[8] = decodeString(encodeChars(""));
        panelStrings = strings;
        // The icon is loaded from a classpath resource found relative to this class and given an
        // empty description; this one static instance is what getIcon returns for every panel.
        icon = new ImageIcon(DomainLimitsPanel.class.getResource(decodeString(encodeChars(""))), "");
    }

    /**
     * Order matters: descriptors and controls come first, then the actions, then texts and layout.
     * updateControls runs last, so the rows start out showing the domain's existing services.
     */
    public DomainLimitsPanel(final EventContext context, final DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        // Snapshot of checkCounter taken before any work; at the end only whether it is zero
        // matters.
        int mark = checkCounter;

        // init services
        maxConcurrentConnectionsDescriptor = (MaxConcurrentConnectionsServiceDescriptor) descriptor.findServiceDescriptor(MaxConcurrentConnectionsServiceDescriptor.class);
        // Every setting follows one pattern: fetch the domain's descriptor of that class through
        // findServiceDescriptor and cast it, create the checkbox and spinners, then register an
        // EnablingController with that checkbox and the spinners of its row.
        concurrentConnectionsBox = new JCheckBox();
        // The fourth argument, 100, equals the value updateControls writes when the descriptor is
        // absent; the same holds for 1000 on the limit spinners and for 3 and 0 on the
        // authorization spinners.
        concurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(concurrentConnectionsBox, new JComponent[] {concurrentConnectionsSpinner});
        maxIPConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor) descriptor.findServiceDescriptor(MaxIPConnectionsServiceDescriptor.class);
        ipConnectionsBox = new JCheckBox();
        ipConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(ipConnectionsBox, new JComponent[] {ipConnectionsSpinner});
        maxSessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor) descriptor.findServiceDescriptor(MaxSessionDownloadsServiceDescriptor.class);
        sessionDownloadsBox = new JCheckBox();
        sessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionDownloadsBox, new JComponent[] {sessionDownloadsSpinner});
        maxSessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor) descriptor.findServiceDescriptor(MaxSessionUploadsServiceDescriptor.class);
        sessionUploadsBox = new JCheckBox();
        sessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionUploadsBox, new JComponent[] {sessionUploadsSpinner});
        maxFileDownloadSizeDescriptor = (MaxFileDownloadSizeServiceDescriptor) descriptor.findServiceDescriptor(MaxFileDownloadSizeServiceDescriptor.class);
        fileDownloadSizeBox = new JCheckBox();
        fileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        // The unit label is not passed to the EnablingController, so only the spinner is
        // registered with the checkbox.
        fileDownloadSizeLabel = new JLabel();
        new EnablingController(fileDownloadSizeBox, new JComponent[] {fileDownloadSizeSpinner});
        maxFileUploadSizeDescriptor = (MaxFileUploadSizeServiceDescriptor) descriptor.findServiceDescriptor(MaxFileUploadSizeServiceDescriptor.class);
        fileUploadSizeBox = new JCheckBox();
        fileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileUploadSizeLabel = new JLabel();
        new EnablingController(fileUploadSizeBox, new JComponent[] {fileUploadSizeSpinner});
        maxUploadsDescriptor = (MaxUploadsServiceDescriptor) descriptor.findServiceDescriptor(MaxUploadsServiceDescriptor.class);
        uploadsBox = new JCheckBox();
        uploadsLimitSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsLimitLabel = new JLabel();
        // Period spinners use the three-argument IntegerSpinner constructor; their no-descriptor
        // value of 1 comes from updateControls.
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        // One controller covers both the limit and the period spinner of this row.
        new EnablingController(uploadsBox, new JComponent[] { uploadsLimitSpinner, uploadsPeriodSpinner });
        maxDownloadsDescriptor = (MaxDownloadsServiceDescriptor) descriptor.findServiceDescriptor(MaxDownloadsServiceDescriptor.class);
        downloadsBox = new JCheckBox();
        downloadsLimitSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsLimitLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsBox, new JComponent[] { downloadsLimitSpinner, downloadsPeriodSpinner });
        maxTransfersDescriptor = (MaxTransfersServiceDescriptor) descriptor.findServiceDescriptor(MaxTransfersServiceDescriptor.class);
        transfersBox = new JCheckBox();
        transfersLimitSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersLimitLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersBox, new JComponent[] { transfersLimitSpinner, transfersPeriodSpinner });
        // BoxController gets uploads and downloads as one group and transfers as the other, so it
        // has to be created after all three checkboxes exist.
        new BoxController(new JCheckBox[] { uploadsBox, downloadsBox }, new JCheckBox[] { transfersBox });
        accountAuthorizationDescriptor = (AccountAuthorizationServiceDescriptor) descriptor.findServiceDescriptor(AccountAuthorizationServiceDescriptor.class);
        accountAuthorizationBox = new JCheckBox();
        accountAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAttemptsLabel = new JLabel();
        accountTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountTimeoutLabel = new JLabel();
        accountRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        accountRestoringLabel = new JLabel();
        // The attempts, timeout and restoring spinners are all registered with one checkbox; the
        // labels stay outside the controller.
        new EnablingController(accountAuthorizationBox, new JComponent[] { accountAttemptsSpinner, accountTimeoutSpinner, accountRestoringSpinner });
        ipAuthorizationDescriptor = (IPAuthorizationServiceDescriptor) descriptor.findServiceDescriptor(IPAuthorizationServiceDescriptor.class);
        ipAuthorizationBox = new JCheckBox();
        ipAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAttemptsLabel = new JLabel();
        ipTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipTimeoutLabel = new JLabel();
        ipRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        ipRestoringLabel = new JLabel();
        new EnablingController(ipAuthorizationBox, new JComponent[] { ipAttemptsSpinner, ipTimeoutSpinner, ipRestoringSpinner });

        // init actions
        resetLimitsAction = new ApplyServicesAction(this.context, this);
        // Both actions must be assigned before the layout step, because createButtonsPanel wraps
        // them in buttons and showMenu reads them later.
        clearLimitsAction = new ClearLimitsAction(this.context, this);

        // apply texts
        applyTexts();

        // ui
        tabbedPane.addTab(toString(), createSettingsPanel());
        // The buttons panel is added to this component with panelStrings[0] as its constraint,
        // below the settings tab added through the inherited tabbedPane just above.
        add(createButtonsPanel(), panelStrings[0]);
        // Copies the descriptor fields into the controls. A type with no descriptor leaves its box
        // cleared and its spinners at their defaults.
        updateControls();
        // If checkCounter was nonzero when construction began, the shared AbstractEvent.eventCheck
        // counter is incremented once.
        if (mark != 0) {
            AbstractEvent.eventCheck++;
        }

    }

    
    //------------------------------------------------------------------------
    // AbstractDomainTab methods
    //------------------------------------------------------------------------

    public ServiceDescriptor[] getServiceDescriptors() {
        // Builds new descriptors only for checked rows, in the fixed order below, and leaves the
        // descriptor fields untouched. With nothing checked the result is an empty array, never
        // null.
        List list = new ArrayList();

        // add descriptors
        if (concurrentConnectionsBox.isSelected()) {
            // Connection and session counts pass through as ints with no unit conversion.
            list.add(new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()));
        }
        if (ipConnectionsBox.isSelected()) {
            list.add(new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()));
        }
        if (sessionDownloadsBox.isSelected()) {
            list.add(new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()));
        }
        if (sessionUploadsBox.isSelected()) {
            list.add(new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()));
        }
        if (fileDownloadSizeBox.isSelected()) {
            // The spinner counts megabytes; for example, 5 becomes 5 × 1,048,576 = 5,242,880
            // bytes.
            list.add(new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * megabyte));
        }
        if (fileUploadSizeBox.isSelected()) {
            list.add(new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * megabyte));
        }
        if (uploadsBox.isSelected()) {
            // The limit is in megabytes and the reset period in days; a period of 7 becomes 7 ×
            // 86,400,000 = 604,800,000 ms.
            list.add(new MaxUploadsServiceDescriptor(uploadsLimitSpinner.getLongValue() * megabyte, uploadsPeriodSpinner.getLongValue() * 86400000L));
        }
        if (downloadsBox.isSelected()) {
            list.add(new MaxDownloadsServiceDescriptor(downloadsLimitSpinner.getLongValue() * megabyte, downloadsPeriodSpinner.getLongValue() * 86400000L));
        }
        if (transfersBox.isSelected()) {
            list.add(new MaxTransfersServiceDescriptor(transfersLimitSpinner.getLongValue() * megabyte, transfersPeriodSpinner.getLongValue() * 86400000L));
        }
        if (accountAuthorizationBox.isSelected()) {
            // Timeout and restoring spinners count minutes, so 3 becomes 180,000 ms, while the
            // attempts count passes through unchanged.
            list.add(new AccountAuthorizationServiceDescriptor(accountAttemptsSpinner.getIntValue(), accountTimeoutSpinner.getLongValue() * 60000L, accountRestoringSpinner.getLongValue() * 60000L));
        }
        if (ipAuthorizationBox.isSelected()) {
            list.add(new IPAuthorizationServiceDescriptor(ipAttemptsSpinner.getIntValue(), ipTimeoutSpinner.getLongValue() * 60000L, ipRestoringSpinner.getLongValue() * 60000L));
        }

        // return result
        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);

    }

    /**
     * Mirrors getServiceDescriptors with the same unit conversions but stores each result in its
     * field instead of returning it. An unchecked row sets its field to null, so a later
     * updateControls clears that row.
     */
    public void updateDescriptors() {
        maxConcurrentConnectionsDescriptor = concurrentConnectionsBox.isSelected() ?
            new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()) : null;
        maxIPConnectionsDescriptor = ipConnectionsBox.isSelected() ?
            new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()) : null;
        maxSessionDownloadsDescriptor = sessionDownloadsBox.isSelected() ?
            new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()) : null;
        maxSessionUploadsDescriptor = sessionUploadsBox.isSelected() ?
            new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()) : null;
        maxFileDownloadSizeDescriptor = fileDownloadSizeBox.isSelected() ?
            new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * megabyte) : null;
        maxFileUploadSizeDescriptor = fileUploadSizeBox.isSelected() ?
            new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * megabyte) : null;
        maxUploadsDescriptor = uploadsBox.isSelected() ? new MaxUploadsServiceDescriptor(uploadsLimitSpinner.getLongValue() * megabyte, uploadsPeriodSpinner.getLongValue() * 86400000L) : null;
        maxDownloadsDescriptor = downloadsBox.isSelected() ? new MaxDownloadsServiceDescriptor(downloadsLimitSpinner.getLongValue() * megabyte, downloadsPeriodSpinner.getLongValue() * 86400000L) : null;
        maxTransfersDescriptor = transfersBox.isSelected() ? new MaxTransfersServiceDescriptor(transfersLimitSpinner.getLongValue() * megabyte, transfersPeriodSpinner.getLongValue() * 86400000L) : null;
        accountAuthorizationDescriptor = accountAuthorizationBox.isSelected() ? new AccountAuthorizationServiceDescriptor(accountAttemptsSpinner.getIntValue(), accountTimeoutSpinner.getLongValue() * 60000L, accountRestoringSpinner.getLongValue() * 60000L) : null;
        ipAuthorizationDescriptor = ipAuthorizationBox.isSelected() ? new IPAuthorizationServiceDescriptor(ipAttemptsSpinner.getIntValue(), ipTimeoutSpinner.getLongValue() * 60000L, ipRestoringSpinner.getLongValue() * 60000L) : null;
    }

    /**
     * Reverse of updateDescriptors: each checkbox is selected exactly when its field is non-null.
     * Each spinner shows the stored value divided back into megabytes, days or minutes, or a fixed
     * default when the field is null.
     */
    public void updateControls() {
        int mark = checkCounter;
        concurrentConnectionsBox.setSelected(maxConcurrentConnectionsDescriptor != null);
        concurrentConnectionsSpinner.setIntValue(maxConcurrentConnectionsDescriptor != null ?
            maxConcurrentConnectionsDescriptor.getValue() : 100);
        ipConnectionsBox.setSelected(maxIPConnectionsDescriptor != null);
        ipConnectionsSpinner.setIntValue(maxIPConnectionsDescriptor != null ?
            maxIPConnectionsDescriptor.getValue() : 100);
        sessionDownloadsBox.setSelected(maxSessionDownloadsDescriptor != null);
        sessionDownloadsSpinner.setIntValue(maxSessionDownloadsDescriptor != null ?
            maxSessionDownloadsDescriptor.getValue() : 100);
        sessionUploadsBox.setSelected(maxSessionUploadsDescriptor != null);
        sessionUploadsSpinner.setIntValue(maxSessionUploadsDescriptor != null ?
            maxSessionUploadsDescriptor.getValue() : 100);
        fileDownloadSizeBox.setSelected(maxFileDownloadSizeDescriptor != null);
        // Integer division truncates, so a stored 1,500,000 bytes shows as 1 megabyte, and saving
        // again would store 1,048,576.
        fileDownloadSizeSpinner.setLongValue(maxFileDownloadSizeDescriptor != null ?
            maxFileDownloadSizeDescriptor.getValue() / megabyte : 100L);
        fileUploadSizeBox.setSelected(maxFileUploadSizeDescriptor != null);
        fileUploadSizeSpinner.setLongValue(maxFileUploadSizeDescriptor != null ?
            maxFileUploadSizeDescriptor.getValue() / megabyte : 100L);
        uploadsBox.setSelected(maxUploadsDescriptor != null);
        uploadsLimitSpinner.setLongValue(maxUploadsDescriptor != null ?
            maxUploadsDescriptor.getValue() / megabyte : 1000L);
        // A reset period of 172,800,000 ms shows as 2 days; with no descriptor the limit shows
        // 1000 and the period 1.
        uploadsPeriodSpinner.setLongValue(maxUploadsDescriptor != null ?
            maxUploadsDescriptor.getResetPeriod() / 86400000L : 1L);
        downloadsBox.setSelected(maxDownloadsDescriptor != null);
        downloadsLimitSpinner.setLongValue(maxDownloadsDescriptor != null ?
            maxDownloadsDescriptor.getValue() / megabyte : 1000L);
        downloadsPeriodSpinner.setLongValue(maxDownloadsDescriptor != null ?
            maxDownloadsDescriptor.getResetPeriod() / 86400000L : 1L);
        transfersBox.setSelected(maxTransfersDescriptor != null);
        transfersLimitSpinner.setLongValue(maxTransfersDescriptor != null ?
            maxTransfersDescriptor.getValue() / megabyte : 1000L);
        transfersPeriodSpinner.setLongValue(maxTransfersDescriptor != null ?
            maxTransfersDescriptor.getResetPeriod() / 86400000L : 1L);
        accountAuthorizationBox.setSelected(accountAuthorizationDescriptor != null);
        accountAttemptsSpinner.setIntValue(accountAuthorizationDescriptor != null ?
            accountAuthorizationDescriptor.getMaxAttempts() : 3);
        // Milliseconds back to minutes: 180,000 ms shows as 3, and with no descriptor both
        // attempts and timeout show 3.
        accountTimeoutSpinner.setLongValue(accountAuthorizationDescriptor != null ?
            accountAuthorizationDescriptor.getMaxTimeout() / 60000L : 3L);
        accountRestoringSpinner.setLongValue(accountAuthorizationDescriptor != null ?
            accountAuthorizationDescriptor.getRestoringTimeout() / 60000L : 0L);
        ipAuthorizationBox.setSelected(ipAuthorizationDescriptor != null);
        ipAttemptsSpinner.setIntValue(ipAuthorizationDescriptor != null ?
            ipAuthorizationDescriptor.getMaxAttempts() : 3);
        ipTimeoutSpinner.setLongValue(ipAuthorizationDescriptor != null ?
            ipAuthorizationDescriptor.getMaxTimeout() / 60000L : 3L);
        ipRestoringSpinner.setLongValue(ipAuthorizationDescriptor != null ?
            ipAuthorizationDescriptor.getRestoringTimeout() / 60000L : 0L);
        // When AbstractEvent.eventCheck is nonzero, checkCounter is set to the value read on entry
        // plus one (4 becomes 5); otherwise it is left alone.
        if (AbstractEvent.eventCheck != 0) {
            mark++;
            checkCounter = mark;
        }
    }

    /**
     * Builds a fresh popup on every call from the two shared actions, so item text and enabled
     * state follow the actions. Each item's font is derived as plain before the menu is shown at
     * x, y relative to the component.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu contextMenu = new JPopupMenu();
        JMenuItem defaultItem = new JMenuItem(resetLimitsAction);
        defaultItem.setFont(defaultItem.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(defaultItem);
        JMenuItem clearItem = new JMenuItem(clearLimitsAction);
        clearItem.setFont(clearItem.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(clearItem);
        contextMenu.show(component, x, y);
    }

    /**
     * Same text as the tab title.
     */
    public String getText() {
        return toString();
    }

    /**
     * Returns the single icon loaded in the static block.
     */
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // panelStrings[3] is the title given to the tab in the constructor and returned by
        // getText.
        return panelStrings[3];
    }


    //------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------

    private void applyTexts() {
        // Resolves each text through StringResource with this panel's context, so it must run
        // after every control exists. The three periodic rows share limitUnitText and
        // periodUnitText, and the two size rows share panelStrings[2]. Both authorization rows
        // share attemptsText, panelStrings[1] and restoringText.
        concurrentConnectionsBox.setText(new StringResource(context, concurrentConnectionsText).toString());
        ipConnectionsBox.setText(new StringResource(context, ipConnectionsText).toString());
        sessionDownloadsBox.setText(new StringResource(context, sessionDownloadsText).toString());
        sessionUploadsBox.setText(new StringResource(context, sessionUploadsText).toString());
        fileDownloadSizeBox.setText(new StringResource(context, fileDownloadSizeText).toString());
        fileDownloadSizeLabel.setText(new StringResource(context, panelStrings[2]).toString());
        fileUploadSizeBox.setText(new StringResource(context, fileUploadSizeText).toString());
        fileUploadSizeLabel.setText(new StringResource(context, panelStrings[2]).toString());
        uploadsBox.setText(new StringResource(context, uploadsText).toString());
        uploadsLimitLabel.setText(new StringResource(context, limitUnitText).toString());
        uploadsPeriodLabel.setText(new StringResource(context, periodUnitText).toString());
        downloadsBox.setText(new StringResource(context, downloadsText).toString());
        downloadsLimitLabel.setText(new StringResource(context, limitUnitText).toString());
        downloadsPeriodLabel.setText(new StringResource(context, periodUnitText).toString());
        transfersBox.setText(new StringResource(context, transfersText).toString());
        transfersLimitLabel.setText(new StringResource(context, limitUnitText).toString());
        transfersPeriodLabel.setText(new StringResource(context, periodUnitText).toString());
        accountAuthorizationBox.setText(new StringResource(context, accountAuthText).toString());
        accountAttemptsLabel.setText(new StringResource(context, attemptsText).toString());
        accountTimeoutLabel.setText(new StringResource(context, panelStrings[1]).toString());
        accountRestoringLabel.setText(new StringResource(context, restoringText).toString());
        ipAuthorizationBox.setText(new StringResource(context, ipAuthText).toString());
        ipAttemptsLabel.setText(new StringResource(context, attemptsText).toString());
        ipTimeoutLabel.setText(new StringResource(context, panelStrings[1]).toString());
        ipRestoringLabel.setText(new StringResource(context, restoringText).toString());
    }

    private JPanel createSettingsPanel() {
        // MigLayout takes layout, column and row constraints in that order: the layout string here
        // is empty, panelStrings[5] sets the columns and panelStrings[4] the rows. Components are
        // added left to right, and panelStrings[6] goes on the last control of every row.
        JPanel panel = new JPanel(new MigLayout("", panelStrings[5], panelStrings[4]));
        panel.add(concurrentConnectionsBox);
        panel.add(concurrentConnectionsSpinner, panelStrings[6]);
        panel.add(ipConnectionsBox);
        panel.add(ipConnectionsSpinner, panelStrings[6]);
        panel.add(sessionDownloadsBox);
        panel.add(sessionDownloadsSpinner, panelStrings[6]);
        panel.add(sessionUploadsBox);
        panel.add(sessionUploadsSpinner, panelStrings[6]);
        panel.add(fileDownloadSizeBox);
        panel.add(fileDownloadSizeSpinner);
        panel.add(fileDownloadSizeLabel, panelStrings[6]);
        panel.add(fileUploadSizeBox);
        panel.add(fileUploadSizeSpinner);
        panel.add(fileUploadSizeLabel, panelStrings[6]);
        panel.add(uploadsBox);
        // panelStrings[8] is the constraint on the limit spinner of each of the three periodic
        // rows; panelStrings[7] plays the same part for the two attempts spinners.
        panel.add(uploadsLimitSpinner, panelStrings[8]);
        panel.add(uploadsLimitLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, panelStrings[6]);
        panel.add(downloadsBox);
        panel.add(downloadsLimitSpinner, panelStrings[8]);
        panel.add(downloadsLimitLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, panelStrings[6]);
        panel.add(transfersBox);
        panel.add(transfersLimitSpinner, panelStrings[8]);
        panel.add(transfersLimitLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel, panelStrings[6]);
        panel.add(accountAuthorizationBox);
        panel.add(accountAttemptsSpinner, panelStrings[7]);
        panel.add(accountAttemptsLabel);
        panel.add(accountTimeoutSpinner);
        panel.add(accountTimeoutLabel);
        panel.add(accountRestoringSpinner);
        panel.add(accountRestoringLabel, panelStrings[6]);
        // The authorization rows place three spinner-label pairs after the checkbox, more cells
        // than any other row.
        panel.add(ipAuthorizationBox);
        panel.add(ipAttemptsSpinner, panelStrings[7]);
        panel.add(ipAttemptsLabel);
        panel.add(ipTimeoutSpinner);
        panel.add(ipTimeoutLabel);
        panel.add(ipRestoringSpinner);
        panel.add(ipRestoringLabel, panelStrings[6]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        // Both buttons wrap the same action objects the popup menu uses, so their text and enabled
        // state stay in step.
        JPanel panel = UITools.createButtonsPanel(new JButton[] { new JButton(resetLimitsAction), new JButton(clearLimitsAction) },
                                                  2);
        // Adds 12 pixels of empty space above the buttons and none on the other sides.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }


    //------------------------------------------------------------------------
    // Static fields
    //------------------------------------------------------------------------

    private static final String concurrentConnectionsText;
    private static final String ipConnectionsText;
    private static final String fileUploadSizeText;
    private static final String fileDownloadSizeText;
    private static final String sessionUploadsText;
    private static final String sessionDownloadsText;
    private static final String uploadsText;
    private static final String downloadsText;
    private static final String transfersText;
    private static final String limitUnitText;
    private static final String periodUnitText;
    private static final String accountAuthText;
    private static final String ipAuthText;
    private static final String attemptsText;
    private static final String restoringText;
    private static final Icon icon;
    /**
     * Bytes per megabyte, 1,048,576. Multiplying a long spinner value by it runs in long
     * arithmetic, so 1,000,000 megabytes gives 1,048,576,000,000 without int overflow.
     */
    private static final int megabyte = 1024 * 1024;
    /**
     * The nine strings filled in the static block; the index roles are listed there.
     */
    private static final String[] panelStrings;
    
    /**
     * Returns the characters of the input, flipping the bit of value 2 only when there is exactly
     * one character; longer or empty input passes through unchanged. Combined with decodeString's
     * index-0 key of 26, a one-character input ends up XORed with 2 ^ 26 = 24.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // xors each char with a key that repeats every five positions
    private static String decodeString(char[] chars) {
        // Works in place on the given array, so the caller's array is changed. The result is
        // interned, so equal texts share one String instance.
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            char c = chars[index];
            int key;
            // The key is chosen by index % 5: index 7 gives 2 and key 121, index 5 gives 0 and key
            // 26, and positions 4, 9 and so on take the default.
            switch (index % 5) {
                case 0: {
                    key = 26;
                    break;
                }
                case 1: {
                    key = 79;
                    break;
                }
                case 2: {
                    key = 121;
                    break;
                }
                case 3: {
                    key = 58;
                    break;
                }
                default: {
                    key = 2;
                }
            }
            // XOR is its own inverse, so applying the same key twice restores a char; the cast
            // keeps the result in 16 bits.
            chars[index] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
