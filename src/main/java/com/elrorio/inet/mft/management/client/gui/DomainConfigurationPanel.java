/*
 * Builds the editor for one domain: a services tab listing the domain's FTP, SFTP, HTTP and WebDAV
 * service descriptors, then one configuration tab per protocol, all built from the domain's
 * configurations. The serviceDescriptors field keeps the last applied list; applyChanges takes the
 * table's current list as the new snapshot and has every sub-panel commit, while discardChanges
 * pushes the snapshot back into the table and reloads every sub-panel. At construction the panel
 * binds itself to the event context for AliasValidator and PermissionCheckEvent, answering host
 * lookups and vetoing clashing services; destroy must be called to undo both bindings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPanel;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LocaleDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LogoFileSelectionDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.VisualLocalePresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.ElementDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualElementPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormsPresenter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.filechooser.VisualFileSelector;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class DomainConfigurationPanel extends DomainTabbedPanel implements PopupMenuNode, DomainSettingsEditor {
    /**
     * Four shared strings: [0] and [1] serve as layout constraints, [2] as this panel's title, [3]
     * as the message on every permission denial.
     */
    private static final String[] decodedStrings;
    private static final String iconResourcePath;
    /**
     * Loaded once, relative to this class, and shared by every instance.
     */
    private static final Icon tabIcon;

    static {
        String[] strings = new String[4];
        iconResourcePath = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        decodedStrings = strings;
        tabIcon = new ImageIcon(DomainConfigurationPanel.class.getResource(iconResourcePath), "");
    }

    /**
     * Snapshot of the last applied descriptors; the table may hold newer, unapplied rows.
     */
    private ServiceDescriptor[] serviceDescriptors;
    private final FtpConfigurationPanel ftpConfigPanel;
    private final SftpConfigurationPanel sftpConfigPanel;
    private final HttpConfigurationPanel httpConfigPanel;
    private final ConfigController webDavConfigPanel;
    private final ServiceTableModel serviceTableModel;
    private final JTable serviceTable;
    private final Action primaryMenuAction;
    private final Action secondaryMenuAction;
    private final Action startAction;
    private final Action stopAction;
    private final Action restartAction;

    public DomainConfigurationPanel(EventContext context, DomainDescriptor model)
        throws Throwable {
        super(context, model.getName());
        // Only these four descriptor types reach the table; other services in the domain are not
        // shown here.
        serviceDescriptors = model.findServiceDescriptors(new Class[]{FtpServiceDescriptor.class,
            SftpServiceDescriptor.class, HttpServiceDescriptor.class,
            WebDavServiceDescriptor.class});
        Configuration[] configs = model.getConfigurations();
        ftpConfigPanel = new FtpConfigurationPanel(this.context, configs);
        sftpConfigPanel = new SftpConfigurationPanel(this.context, configs);
        httpConfigPanel = new HttpConfigurationPanel(new HttpConfigurationPresenter(
            new VisualFileSelector(new LogoFileSelectionDialog(null)), new VisualLocalePresenter(
            new LocaleDialog()), new VisualFormsPresenter(new FormsDialog(),
            new VisualFormPresenter(new FormDialog(),
                new VisualElementPresenter(new ElementDialog()), this.context, model.getName())), context,
            configs));
        // Sub-panels and table are built before the actions, and all of them before configureTable
        // and buildTabs, which read these fields.
        webDavConfigPanel = new ConfigController(this.context, configs);
        serviceTableModel = new ServiceTableModel(this.context, serviceDescriptors);
        serviceTable = new JTable(serviceTableModel);
        startAction = new ServiceRowAction(this.context, serviceTable);
        stopAction = new RemoveServiceAction2(this.context, serviceTable);
        // The second and third row actions start disabled; the static accessors at the end hand
        // them to package code that can enable them.
        stopAction.setEnabled(false);
        restartAction = new EditServiceAction(this.context, serviceTable);
        restartAction.setEnabled(false);
        primaryMenuAction = new PrimaryDomainAction(this.context, this);
        secondaryMenuAction = new ProxyAction(this.context, this);
        configureTable();
        buildTabs();
        // Bound last, so the handlers never run against a half-built panel.
        this.context.bind(AliasValidator.class, this);
        this.context.bind(PermissionCheckEvent.class, this);
    }

    /**
     * Scans the table rows in order and, at the first one whose host matches the event's host,
     * writes this domain's name into the event and stops; with no match or an empty table the
     * event is left untouched.
     */
    public void onServiceLookup(AliasValidator event) {
        ServiceEndpoint[] entries = serviceTableModel.getEntries();
        int entriesCount = entries.length;
        for (int i = 0; i < entriesCount; i++) {
            if (entries[i].matchesHost(event.getHost())) {
                event.setDomainName(getDomainName());
                break;
            }
        }
    }

    /**
     * FTP and SFTP descriptors are denied when any table row already uses the same host and port,
     * with a return so no later check runs. HTTP descriptors are denied only when the request came
     * from this panel's own table and the table already holds that descriptor. Any other type,
     * such as WebDAV, passes unchanged.
     */
    public void checkPermission(PermissionCheckEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();

        if (serviceDescriptor instanceof FtpServiceDescriptor) {
            if (serviceTableModel.isBindingUsed(((FtpServiceDescriptor) serviceDescriptor).getHost(),
                ((FtpServiceDescriptor) serviceDescriptor).getPort())) {
                event.setDenied(new PermissionException(decodedStrings[3]));
                return;
            }
        }

        if (serviceDescriptor instanceof SftpServiceDescriptor) {
            if (serviceTableModel.isBindingUsed(((SftpServiceDescriptor) serviceDescriptor).getHost(),
                ((SftpServiceDescriptor) serviceDescriptor).getPort())) {
                event.setDenied(new PermissionException(decodedStrings[3]));
                return;
            }
        }

        if (serviceDescriptor instanceof HttpServiceDescriptor) {
            if (serviceTable == event.getRequester()) {
                if (serviceTableModel.containsService(serviceDescriptor)) {
                    event.setDenied(new PermissionException(decodedStrings[3]));
                }
            }
        }
    }

    /**
     * Reads the live table, so unapplied additions and removals are included.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        return serviceTableModel.getServiceDescriptors();
    }

    /**
     * Fixed order: FTP, SFTP, HTTP, WebDAV; each entry is built from the sub-panel's current
     * fields, not from the last applied state.
     */
    public Configuration[] getConfigurations() {
        return new Configuration[]{ftpConfigPanel.buildConfiguration(),
            sftpConfigPanel.buildConfiguration(), httpConfigPanel.getListener().getConfiguration(),
            webDavConfigPanel.buildConfiguration()};
    }

    public void applyChanges() {
        // Table contents become the new snapshot before the sub-panels commit, so a later
        // discardChanges restores these rows.
        serviceDescriptors = serviceTableModel.getServiceDescriptors();
        ftpConfigPanel.resetConfiguration();
        sftpConfigPanel.updateConfiguration();
        httpConfigPanel.getListener().applyChanges();
        webDavConfigPanel.updateConfiguration();
    }

    public void discardChanges() {
        // Undo of applyChanges: the table gets the snapshot back and each sub-panel reloads its
        // fields.
        serviceTableModel.setServiceDescriptors(serviceDescriptors);
        ftpConfigPanel.populateFields();
        sftpConfigPanel.loadConfiguration();
        httpConfigPanel.getListener().discardChanges();
        webDavConfigPanel.populateFields();
    }

    public boolean isInputValid() {
    	// Only the FTP and SFTP panels are checked; && stops at the first failure, so SFTP is not
    	// validated when FTP fails.
    	return ftpConfigPanel.validateFields() && sftpConfigPanel.validateInput();
    }

    public void showMenu(Component component, int posx, int posy) {
        // A new popup is built on every call, holding the same two actions as the menu buttons.
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem(primaryMenuAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        item = new JMenuItem(secondaryMenuAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        popup.show(component, posx, posy);
    }

    @Override
    public String getText() {
        // Tab text is the same title that toString gives the services tab.
        return toString();
    }

    @Override
    public Icon getIcon() {
        return tabIcon;
    }

    @Override
    public void destroy() {
        // Unbinds both handlers before the superclass teardown so a destroyed panel no longer
        // answers lookups or vetoes services.
        context.unbind(AliasValidator.class, this);
        context.unbind(PermissionCheckEvent.class, this);
        super.destroy();
    }

    @Override
    public String toString() {
        return decodedStrings[2];
    }

    private void configureTable() {
        // One row at a time, so the row actions always refer to a single service.
        serviceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.setIntercellSpacing(new Dimension(0, 0));
        // Column reordering is blocked so indexes 0 and 1 below keep meaning the same columns.
        serviceTable.getTableHeader().setReorderingAllowed(false);
        serviceTable.getColumnModel().getColumn(0).setMinWidth(10);
        serviceTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        serviceTable.getColumnModel().getColumn(1).setMinWidth(50);
        serviceTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        serviceTable.getSelectionModel().addListSelectionListener(new ServiceSelectionListener(this));
    }

    private void buildTabs() {
        // Tab order: services, FTP, SFTP, HTTP, WebDAV; the HTTP panel is added through
        // asJComponent because it is not itself a Swing component.
        tabbedPane.addTab(toString(), createServicesTab());
        tabbedPane.addTab(ftpConfigPanel.toString(), ftpConfigPanel);
        tabbedPane.addTab(sftpConfigPanel.toString(), sftpConfigPanel);
        tabbedPane.addTab(httpConfigPanel.getName(), httpConfigPanel.asJComponent());
        tabbedPane.addTab(webDavConfigPanel.toString(), webDavConfigPanel);
        // The domain-level buttons go on this panel itself, outside the tabbed pane, using
        // constraint [1].
        add(createMenuButtons(), decodedStrings[1]);
    }

    private JComponent createServicesTab() {
        JPanel panel = new JPanel(new BorderLayout());
        // Constraint [0] takes the scrolling table and [1] the row buttons, within a BorderLayout
        // panel.
        panel.add(new JScrollPane(serviceTable), decodedStrings[0]);
        panel.add(createServiceButtons(), decodedStrings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createServiceButtons() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{new JButton(startAction),
            new JButton(stopAction), new JButton(restartAction),}, 2);
        // 12 pixels of space above the buttons separate them from the table.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }
    private JPanel createMenuButtons() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{new JButton(primaryMenuAction),
            new JButton(secondaryMenuAction),}, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Package-level accessors that expose the table and the two initially disabled actions without
     * making the fields visible.
     */
    static JTable getServiceTable(DomainConfigurationPanel panel) {
        return panel.serviceTable;
    }

    static Action getStopAction(DomainConfigurationPanel panel) {
        return panel.stopAction;
    }

    static Action getRestartAction(DomainConfigurationPanel panel) {
        return panel.restartAction;
    }
    /**
     * A one-character input gets an extra XOR with the value decodeString uses at every fifth
     * index.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 46;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key.
    @SuppressWarnings("empty-statement")
    private static String decodeString(char[] chars) {
        // Changes the array in place, with the key picked by index modulo 5, and interns the
        // result.
        char[] cArray = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 20;
                    break;
                case 1:
                    keyChar = 14;
                    break;
                case 2:
                    keyChar = 62;
                    break;
                case 3:
                    keyChar = 15;
                    break;
                default:
                    keyChar = 46;
            }
            cArray[i] = (char) (cArray[i] ^ keyChar);
        }
        return new String(cArray).intern();
    }
}
