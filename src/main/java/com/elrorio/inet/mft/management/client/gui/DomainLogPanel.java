/*
 * Shows a domain's logging settings as tabs for log service selection, syslog, log configuration
 * and a spinner/text panel, with two action buttons and a popup menu for the same two actions. The
 * constructor takes the current DB or file log descriptor and the syslog descriptor from the
 * DomainDescriptor and pushes them into the sub-panels. readSettings copies the sub-panels'
 * descriptors into two fields, and writeSettings pushes those fields back, so the fields hold the
 * last accepted state. While the panel is bound, checkPermission denies other requesters access to
 * the stored log descriptor, and destroy removes that binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.gui.SyslogServicePanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainLogPanel extends AbstractDomainTab
        implements ServiceDescriptorHolder {

    /**
     * Loaded once by the static initializer from a class-path resource.
     */
    private static final Icon icon;

    /**
     * Last accepted log descriptor, or null when the domain has none; checkPermission protects
     * this descriptor.
     */
    private ServiceDescriptor fileLogDescriptor;
    private ServiceDescriptor syslogDescriptor;

    private final ServiceSelectionPanel logServicePanel;
    private final SyslogServicePanel syslogPanel;
    private final LogConfigurationPanel configurationPanel;
    private final SpinnerTextPanel spinnerTextPanel;

    private final Action addAction;
    private final Action removeAction;

    /**
     * The choices in the selection panel are the handlers returned by a ClassEvent fired for
     * LogServiceDescriptor in this domain. The descriptors are pushed in only after every tab is
     * built, and the panel registers for PermissionCheckEvent last, so the handler never sees a
     * half-built panel.
     */
    public DomainLogPanel(EventContext context, DomainDescriptor domainDescriptor) throws Throwable {
        super(context, domainDescriptor.getName());

        fileLogDescriptor = findLogDescriptor(domainDescriptor);
        syslogDescriptor = domainDescriptor.findServiceDescriptor(SyslogServiceDescriptor.class);

        logServicePanel = new ServiceSelectionPanel(
                strings[1],
                new StringResource(this.context, descriptionKey).toString(),
                new StringResource(this.context, labelKey).toString(),
                new ClassEvent(this.context, domainDescriptor.getName(), LogServiceDescriptor.class)
                        .fire().getHandlers(),
                true);

        logServicePanel.applyBorder();

        syslogPanel = new SyslogServicePanel(this.context);

        configurationPanel = new LogConfigurationPanel(
                this.context,
                domainDescriptor.getConfigurations());

        spinnerTextPanel = new SpinnerTextPanel(this.context, domainDescriptor.getName());

        // The buttons and the popup menu share these same two Action objects, so their enabled
        // state and text stay in step.
        addAction = new ApplyLogSettingsAction(this.context, this);

        removeAction = new RefreshAction(this.context, this);

        tabbedPane.addTab(logServicePanel.toString(), logServicePanel);
        tabbedPane.addTab(syslogPanel.toString(), syslogPanel);
        tabbedPane.addTab(configurationPanel.toString(), configurationPanel);
        tabbedPane.addTab(spinnerTextPanel.toString(), spinnerTextPanel);

        add(createButtonsPanel(), strings[0]);

        // If no choice accepts the descriptor, including when the domain has none, the selection
        // panel keeps its current choice.
        logServicePanel.setServiceDescriptor(fileLogDescriptor);
        syslogPanel.setServiceDescriptor(syslogDescriptor);

        this.context.bind(PermissionCheckEvent.class, this);
    }

    /**
     * The && skips the syslog check when the log selection already fails.
     */
    public boolean hasValidSettings() {
        return logServicePanel.isCorrect() && syslogPanel.isCorrect();
    }

    /**
     * Returns null rather than an unverified descriptor, so callers must handle null.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return logServicePanel.isCorrect() ? logServicePanel.getServiceDescriptor() : null;
    }

    public LogConfiguration getLogConfiguration() {
        return configurationPanel.getLogConfiguration();
    }

    public SyslogServiceDescriptor getSyslogDescriptor() {
        return syslogPanel.isCorrect() ? (SyslogServiceDescriptor)syslogPanel.getServiceDescriptor() : null;
    }

    /**
     * Records the sub-panels' current state as accepted; from then on checkPermission protects the
     * new log descriptor.
     */
    public void readSettings() {
        fileLogDescriptor = logServicePanel.getServiceDescriptor();
        syslogDescriptor = syslogPanel.getServiceDescriptor();
        configurationPanel.updateConfiguration();
    }

    /**
     * Restores the sub-panels from the stored descriptors, which discards edits made since the
     * last readSettings.
     */
    public void writeSettings() {
        logServicePanel.setServiceDescriptor(fileLogDescriptor);
        syslogPanel.setServiceDescriptor(syslogDescriptor);
        configurationPanel.refreshCheckBox();
    }

    /**
     * Denies only when all three hold: a log descriptor is stored, the request comes from another
     * requester, and its descriptor equals the stored one. Requests made by this panel itself
     * always pass.
     */
    public void checkPermission(PermissionCheckEvent event) {
        if (fileLogDescriptor != null)
            if (this != event.getRequester())
                if (fileLogDescriptor.equals(event.getDescriptor()))
                    event.setDenied(
                            new PermissionException(strings[2]));
    }

    /**
     * Builds a new popup on each call; the items use a plain font and the menu appears at x, y
     * relative to component.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem(addAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(removeAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // The panel's text, and so getText, is the selection panel's title.
        return logServicePanel.toString();
    }

    @Override
    public void destroy() {
        // Unbinding before super.destroy stops permission checks from reaching a panel that is
        // being torn down.
        context.unbind(PermissionCheckEvent.class, this);

        super.destroy();
    }

    private JPanel createButtonsPanel() {
        JPanel result = UITools.createButtonsPanel(
                new JButton[] {
                    new JButton(addAction),
                    new JButton(removeAction),
                },
                2);

        // Leaves a 12-pixel gap above the buttons.
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return result;
    }

    /**
     * Takes the first descriptor found of either the DB or the file log type, or null when the
     * domain has neither.
     */
    private ServiceDescriptor findLogDescriptor(DomainDescriptor domainDescriptor) {
        ServiceDescriptor[] descriptors = domainDescriptor.findServiceDescriptors(
                new Class[] {
                    DBLogServiceDescriptor.class,
                    FileLogServiceDescriptor.class,
            });
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    private static final String[] strings;

    public static boolean countEvents = false;

    private static final String iconPath;
    private static final String labelKey;
    private static final String descriptionKey;

    private static char[] toKeyChars(String k) {
        char[] keyChars = k.toCharArray();
        if (keyChars.length == 1) {
            // Only a one-character input is XORed here, with 0x7F; input of any other length is
            // returned unchanged.
            keyChars[0] ^= 0x7F;
        }
        return keyChars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] k) {
        // Works in place: chars is the same array as k.
        char[] chars = k;
        for (int i = 0, l = k.length; i < l; ++i) {
            int index = i % 5;
            if (index == 0) {
                chars[i] ^= 0x4A;
            } else if (index == 1) {
                chars[i] ^= 0x5E;
            } else if (index == 2) {
                chars[i] ^= 0x1C;
            } else if (index == 3) {
                chars[i] ^= 0x6B;
            } else {
                chars[i] ^= 0x7F;
            }
        }
        return new String(chars).intern();
    }

    static {
        iconPath = xorDecode(toKeyChars(""));
        labelKey = xorDecode(toKeyChars(""));
        descriptionKey = xorDecode(toKeyChars(""));

        strings = new String[] {
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars(""))
        };

        // iconPath is assigned earlier in this block, because the resource lookup needs it.
        icon = new ImageIcon(
                DomainLogPanel.class.getClassLoader().getResource(iconPath),
                "");
    }

}
