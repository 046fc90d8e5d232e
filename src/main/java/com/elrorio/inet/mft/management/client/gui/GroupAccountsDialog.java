/*
 * Dialog for choosing the accounts of a group. It wraps an AccountSelectionPanel seeded with all
 * accounts and the currently available ones, and titles itself with a resource string formatted
 * with the group name. After the dialog closes, it exposes the panel's two resulting sets. The
 * size is fixed instead of being derived from the content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Set;

/**
 * <code>GroupAccountsDialog</code> class implements standard dialog
 */
final class GroupAccountsDialog extends StandardDialog {
    private static final String titleKey = decodeStrings(toXorChars(""));
    private static final Dimension dialogSize = new Dimension(400, 400);

    private final AccountSelectionPanel accountPanel;

    public GroupAccountsDialog(EventContext eventContext, 
                               Group group,
                               Account allAccounts[],
                               Account availableAccounts[]) {
        super(null, 
                new StringResource(eventContext, titleKey).toString(group.getName()), 
                new AccountSelectionPanel(eventContext),
                eventContext);

        // The panel built in the super call can only be reached through the inherited content
        // field, hence the cast.
        accountPanel = (AccountSelectionPanel) content;
        // The full account list is set before the available list.
        accountPanel.setAllAccounts(allAccounts);
        accountPanel.setAvailableAccounts(availableAccounts);
        // Clears the inherited packed flag and applies a fixed 400 by 400 size.
        packed = false;
        setSize(dialogSize);
    }

    /**
     * Both getters delegate to the panel, so they return whatever selection the panel holds when
     * called.
     */
    public Set getSelectedAccounts() {
        return accountPanel.getSelectedAccounts();
    }

    public Set getAvailableAccounts() {
        return accountPanel.getAvailableAccounts();
    }

    /**
     * Only a one-character input is XORed here, with the value decodeStrings uses at every fifth
     * position.
     */
    private static char[] toXorChars(String chars) {
        char xorable[] = chars.toCharArray();
        if (xorable.length == 1) {
            xorable[0] ^= 0x75;
        }
        return xorable;
    }

    /**
     * XORs each char in place with one of five values picked by index modulo 5; for example, index
     * 4 uses the last one. The result is interned.
     */
    private static String decodeStrings(char[] xorChars) {
        int len = xorChars.length;
        for (int i = 0; len > i; i++) {
            int xorCh = 0;
            switch (i % 5) {
                case 0:
                    xorCh = 'K';
                    break;
                case 1:
                    xorCh = 'A';
                    break;
                case 2:
                    xorCh = 'z';
                    break;
                case 3:
                    xorCh = ',';
                    break;
                default:
                    xorCh = 'u';
            }
            xorChars[i] ^= xorCh;
        }
        return new String(xorChars).intern();
    }
}
