/*
 * Adds an IP access rule to the table's model through a dialog. Each pass shows the dialog,
 * returns on cancel and reads the rule. A rule the model does not yet contain is added. A
 * duplicate brings up a notification with its address mask and reopens the dialog, unless
 * RuleStatus.state is nonzero, in which case the loop ends and that rule is added anyway. All four
 * labels come from descramble, which XORs each char with one of five masks chosen by its position
 * modulo 5.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIpRuleAction extends ContextAction {

    private final JTable table;

    /**
     * Entries 2 and 3 become the action's title and tooltip, and entries 1 and 0 become the two
     * texts of the duplicate-rule notification.
     */
    private static final String[] labels = {descramble(toCharBuffer("")),
            descramble(toCharBuffer("")),
            descramble(toCharBuffer("")),
            descramble(toCharBuffer(""))};

    public AddIpRuleAction(EventContext context, JTable table) {
        super(context, labels[2], labels[3]);

        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        // Read once per invocation, so a change to RuleStatus.state during the retry loop is not
        // seen.
        int j = RuleStatus.state;
        AccessRuleTableModel2 model = (AccessRuleTableModel2)table.getModel();
        // A single dialog instance is reused for every retry of this invocation.
        IPAccessRuleDialog2 dialog = new IPAccessRuleDialog2(context);
        IPAccessRule rule;
        while (true) {
            if (showDialog(dialog))
                return;
            rule = dialog.getRule();
            if (!model.containsRule(rule))
                break;

            Notification notification = new Notification(context, labels[1], labels[0], 0);
            notification.show(rule.getAddressMask());
            if (j != 0)
                break;
        }
        model.addRule(rule);
    }

    /**
     * Disposes the dialog once setVisible returns and then reports whether it was cancelled; true
     * makes actionPerformed return without touching the model.
     */
    private boolean showDialog(IPAccessRuleDialog2 dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    /**
     * Changes only a one-char input, XORing its sole char with 0x1e, the same mask descramble
     * applies at positions 4, 9, 14 and so on; empty and longer inputs pass through unchanged.
     */
    private static char [] toCharBuffer(String src) {
        char [] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String descramble(char [] chars) {
        char [] nchar = chars;
        // Works on the given array in place, for example index 7 gives 7 % 5 = 2 and mask 0x6f,
        // while index 4 falls to the default 0x1e.
        for (int i = 0, len = nchar.length; i < len; i++) {
            int mask = 0;
            switch(i % 5){
                case 0:
                    mask = 0x46;
                    break;
                case 1:
                    mask = 0x68;
                    break;
                case 2:
                    mask = 0x6f;
                    break;
                case 3:
                    mask = 0x47;
                    break;
                default:
                    mask = 0x1e;
                    break;
            }
            nchar[i] ^= mask;
        }

        return String.valueOf(nchar).intern();
    }
}
