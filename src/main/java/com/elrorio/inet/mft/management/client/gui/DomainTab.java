/*
 * A domain tab that holds two panels, an account list and an account template panel, built for the
 * same domain name. Both panels share one AccountTemplateTableModel, which is filled from the
 * domain's AccountTemplateServiceDescriptor, or from a fresh one when the domain has none. The
 * popup menu reuses the account panel's new and view actions. destroy unbinds the account panel's
 * listeners before the superclass teardown. The icon path and the label are decoded constants, and
 * the tab's text is that label rather than the domain name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DomainTab extends AbstractDomainTab {

    /**
     * The resource path passed to getResource is itself a decoded constant, resolved relative to
     * DomainTab's package.
     */
    private static final Icon ICON = new ImageIcon(DomainTab.class.getResource(decodeChars(toPrepareChars(""))), "");
    private static final String text = decodeChars(toPrepareChars(""));


    private final AccountListPanel accountsTab;
    private final AccountTemplatePanel servicesTab;

    public DomainTab(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());

        // A single model is created and passed to both panels, so a template change made through
        // one panel is seen by the other.
        AccountTemplateTableModel templates = createTemplates(descriptor);
        accountsTab = new AccountListPanel(context, descriptor.getName(), templates);
        servicesTab = new AccountTemplatePanel(context, descriptor.getName(), templates);

        // Each tab's title is whatever the panel's toString returns.
        tabbedPane.addTab(String.valueOf(accountsTab), accountsTab);
        tabbedPane.addTab(String.valueOf(servicesTab), servicesTab);
    }

    /**
     * Builds a new popup on every call, so the items always reflect the account panel's current
     * actions; both items are forced to a plain font.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem newItem = new JMenuItem(accountsTab.getNewAction());
        newItem.setFont(newItem.getFont().deriveFont(Font.PLAIN));
        menu.add(newItem);

        menu.addSeparator();

        JMenuItem viewItem = new JMenuItem(accountsTab.getViewAction());
        viewItem.setFont(viewItem.getFont().deriveFont(Font.PLAIN));
        menu.add(viewItem);

        menu.show(component, x , y);
    }

    /**
     * Delegates to toString, so the tab text is the decoded constant and is the same for every
     * domain.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return ICON;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public void destroy() {
        // Listeners are unbound before super.destroy runs.
        accountsTab.unbindListeners();
        super.destroy();
    }

    private AccountTemplateTableModel createTemplates(DomainDescriptor descriptor) {
        AccountTemplateTableModel templates = new AccountTemplateTableModel(context);

        // The lookup is by descriptor class; a missing service gives null, which the next lines
        // replace with a new default descriptor so setTemplates always receives a value.
        AccountTemplateServiceDescriptor serviceDescriptor = (AccountTemplateServiceDescriptor)descriptor.findServiceDescriptor(AccountTemplateServiceDescriptor.class);
        if (serviceDescriptor == null) {
            serviceDescriptor = new AccountTemplateServiceDescriptor();
        }
        templates.setTemplates(serviceDescriptor.getTemplates());

        return templates;
    }

    /**
     * Only a single-char input is changed, XORed with 0x5e, the mask decodeChars uses at position
     * 4.
     */
    private static char [] toPrepareChars(String src) {
        char [] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeChars(char [] chars) {
        char [] nchar = chars;
        // Mask cycle by i % 5 is 0x7f, 0x0d, 0x04, 0x3d, 0x5e, so position 6 uses 0x0d.
        for (int i = 0, len = nchar.length; i < len; i++) {
            int mask = 0;
            switch(i % 5){
                case 0:
                    mask = 0x7f;
                    break;
                case 1:
                    mask = 0x0d;
                    break;
                case 2:
                    mask = 0x04;
                    break;
                case 3:
                    mask = 0x3d;
                    break;
                default:
                    mask = 0x5e;
                    break;
            }
            nchar[i] ^= mask;
        }

        return String.valueOf(nchar).intern();
    }
}
