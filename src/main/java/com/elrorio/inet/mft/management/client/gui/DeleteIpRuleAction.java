/*
 * Deletes the selected IP access rule after a confirmation that shows the rule's address mask. The
 * rules are copied into a list and the selected entry is removed from that copy. Only a confirmed
 * delete writes the shortened array back with setRules, so declining leaves the model unchanged.
 * The texts are produced by descramble, which XORs each char with a mask picked by position modulo
 * 5.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class DeleteIpRuleAction extends ContextAction {

    private static final String title = descramble(toXorChars(""));
    private static final String tooltip = descramble(toXorChars(""));
    private static final String confirmTitle = descramble(toXorChars(""));
    private static final String confirmMessage = descramble(toXorChars(""));
    private JTable table;

    public DeleteIpRuleAction(EventContext context, JTable table) {
        super(context, title, tooltip);

        Assert.notNull(table);

        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // getSelectedRow returns -1 when nothing is selected, and the action then does nothing.
        int index = table.getSelectedRow();
        if (index == -1) {
            return;
        }

        AccessRuleTableModel model = ((AccessRuleTableModel)table.getModel());
        // Copies into an ArrayList because the list from Arrays.asList is fixed-size and would
        // reject remove.
        List<IPAccessRule> rules = new ArrayList<IPAccessRule>(Arrays.asList(model.getRules()));
        // remove(int) returns the removed rule, so that rule is what the confirmation shows while
        // the copy already lacks it.
        if (confirmDelete(rules.remove(index))) {
            model.setRules(rules.toArray(new IPAccessRule[rules.size()]));
        }
    }

    /**
     * Returns the answer from the Confirmation dialog, with the rule's address mask passed as the
     * message argument.
     */
    private boolean confirmDelete(IPAccessRule rule) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(rule.getAddressMask());
    }

    /**
     * Only a one-char input is altered, XORed with 0x22, which is the mask descramble applies at
     * every position where i % 5 is 4.
     */
    private static char [] toXorChars(String src) {
        char [] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String descramble(char [] chars) {
        char [] nchar = chars;
        // Example: position 3 gives mask 0x7c, and position 5 wraps to 0x27.
        for (int i = 0, len = nchar.length; i < len; i++) {
            int mask = 0;
            switch(i % 5){
                case 0:
                    mask = 0x27;
                    break;
                case 1:
                    mask = 0x1f;
                    break;
                case 2:
                    mask = 0x62;
                    break;
                case 3:
                    mask = 0x7c;
                    break;
                default:
                    mask = 0x22;
                    break;
            }
            nchar[i] ^= mask;
        }

        return String.valueOf(nchar).intern();
    }
}
