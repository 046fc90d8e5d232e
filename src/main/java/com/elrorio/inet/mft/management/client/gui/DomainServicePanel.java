/*
 * Domain tab that shows and edits the domain's data-store service through a ServiceSelectionPanel.
 * The choices come from handlers returned by firing a ClassEvent for DatastoreServiceDescriptor
 * scoped to the domain name. currentDescriptor starts as the domain's first DB or file store
 * service, or null if it has none. captureDescriptor and applyDescriptor copy it from and to the
 * selection panel. The deploy and open actions are built once and shared by the button row and the
 * popup menu. The panel registers for PermissionCheckEvent in its constructor and unregisters in
 * destroy, and uses that event to deny other requesters access to the descriptor it holds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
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

public final class DomainServicePanel extends AbstractDomainTab implements ServiceDescriptorHolder {

    private static final String titleKey = decodeChars(stringToChars(""));
    private static final String descriptionKey = decodeChars(stringToChars(""));
    private static final String iconPath = decodeChars(stringToChars(""));
    private static final Icon icon = new ImageIcon(DomainServicePanel.class.getClassLoader().getResource(iconPath), "");

    /**
     * Last captured service descriptor, or null when the domain had none and nothing has been
     * captured since.
     */
    private ServiceDescriptor currentDescriptor;
    private final ServiceSelectionPanel servicePanel;
    private final Action primaryAction, secondaryAction;
    private static final String[] decodedStrings = { decodeChars(stringToChars("")), decodeChars(stringToChars("")) };

    public DomainServicePanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        // Runs before the selection panel exists; the result is pushed into it only at the end of
        // the constructor.
        currentDescriptor = findServiceDescriptor(domainDescriptor);
        String panelTitle = new StringResource(this.context, titleKey).toString();
        String panelDescription = new StringResource(this.context, descriptionKey).toString();
        // decodedStrings is static and already initialised here, because static initialisers
        // finish before any constructor runs.
        servicePanel = new ServiceSelectionPanel(decodedStrings[0], panelTitle,
            panelDescription, new ClassEvent(this.context, domainDescriptor.getName(), DatastoreServiceDescriptor.class).
            fire().getHandlers(), true);
        servicePanel.applyBorder();
        primaryAction = new ServiceDeployAction(this.context, this);
        secondaryAction = new OpenPanelAction(this.context, this);
        tabbedPane.addTab(servicePanel.toString(), servicePanel);
        add(createButtonPanel(), decodedStrings[1]);
        servicePanel.setServiceDescriptor(currentDescriptor);
        // Registration is the last step, after currentDescriptor and the UI are in place.
        this.context.bind(PermissionCheckEvent.class, this);
    }

    public ServiceDescriptor getStoredDescriptor() {
        return currentDescriptor;
    }

    public ServiceDescriptor getCurrentDescriptor() {
        // Returns null rather than a partial descriptor when the selection panel reports invalid
        // input.
        return servicePanel.isCorrect() ? servicePanel.getServiceDescriptor() : null;
    }

    public void captureDescriptor() {
        // Overwrites the stored descriptor without checking it, unlike getCurrentDescriptor.
        currentDescriptor = servicePanel.getServiceDescriptor();
    }

    public void applyDescriptor() {
        servicePanel.setServiceDescriptor(currentDescriptor);
    }

    public void checkPermission(PermissionCheckEvent event) {
        // Denial happens only when this panel holds a descriptor, the requester is another object,
        // and the event's descriptor equals the held one. For example, with a null
        // currentDescriptor every request passes.
        if (currentDescriptor == null || this == event.getRequester() || !currentDescriptor.equals(event.getDescriptor())) {
            return;
        }
        event.setDenied(new PermissionException(""));
    }

    public void showMenu(Component component, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();
        // Menu items reuse the same Action objects as the buttons, so text and enabled state stay
        // shared between the two. Their fonts are derived as PLAIN.
        JMenuItem deployItem = new JMenuItem(primaryAction);
        deployItem.setFont(deployItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(deployItem);
        JMenuItem showItem = new JMenuItem(secondaryAction);
        showItem.setFont(showItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(showItem);
        popupMenu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return servicePanel.toString();
    }

    @Override
    public void destroy() {
        // Unbinds before super.destroy, mirroring the bind done in the constructor.
        context.unbind(PermissionCheckEvent.class, this);
        super.destroy();
    }

    private JPanel createButtonPanel() {
        JButton[] buttons = {
            new JButton(primaryAction),
            new JButton(secondaryAction)
        };
        JPanel panel = UITools.createButtonsPanel(buttons, 2);
        // Adds 12 pixels of empty space above the buttons, separating them from the tabbed
        // content.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private ServiceDescriptor findServiceDescriptor(DomainDescriptor domainDescriptor) {
        Class[] serviceDescriptorClasses = {DBStoreServiceDescriptor.class, FileStoreServiceDescriptor.class};
        ServiceDescriptor[] descriptors = domainDescriptor.findServiceDescriptors(serviceDescriptorClasses);
        // Only the first match is used; an empty result gives null, which checkPermission and the
        // selection panel then receive.
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    // Decodes the encoded string constants of this class
    private static char[] stringToChars(String s) {
        // A one-character input gets XOR 0x65 here and then 113 at position 0 in decodeChars, a
        // combined mask of 20.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x65;
        return chars;
    }

    private static String decodeChars(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            // The key is picked by i % 5 from 113, 105, 93, 85 and 101; for example, position 6
            // gives 6 % 5 = 1, so the key is 105.
            array[i] ^= (i % 5 == 0) ? 113 :
                    (i % 5 == 1) ? 105 :
                            (i % 5 == 2) ? 93 :
                                    (i % 5 == 3) ? 85 :
                                            101;
        }
        return new String(array).intern();
    }

}
