/*
 * Edits the IP access rule in the selected table row through an IPAccessRuleDialog2. The same
 * dialog instance is shown again in a loop until the user cancels or enters a rule that is either
 * unchanged or not yet in the AccessRuleTableModel2. A rule that duplicates another row triggers a
 * warning naming its address mask, and the dialog then reopens.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction {
    private static final String warningTitleKey;
    private static final String warningMessageKey;
    private static final String nameKey; 
    private static final String descriptionKey;

    /**
     * The table's model must be an AccessRuleTableModel2, because actionPerformed casts it.
     */
    private JTable table;

    public EditIpRuleAction(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // With no selected row there is nothing to edit.
        if (selectedRow == -1) return;
        
        AccessRuleTableModel2 model = (AccessRuleTableModel2) table.getModel();
        IPAccessRule rule = model.getRule(selectedRow);
        IPAccessRuleDialog2 dialog = new IPAccessRuleDialog2(context, rule);
        while (true) {
            // showDialog returns true when the dialog was canceled
            if (showDialog(dialog))
                return;
            
            IPAccessRule rule2 = dialog.getRule();
            // Comparing with the original lets an unchanged rule be saved even though the model
            // already holds it; any other rule the model already contains counts as a duplicate.
            if (rule.equals(rule2) || !model.containsRule(rule2)) {
                model.setRule(selectedRow, rule2);
                return;
            }
            // After the warning the loop reopens the same dialog.
            new Notification(context, warningTitleKey, warningMessageKey, 0).show(rule2.getAddressMask());
        }
    }

    /**
     * Shows, then disposes, then reports whether the user canceled; the flag is read after
     * dispose.
     */
    private boolean showDialog(IPAccessRuleDialog2 dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
    
    
    /**
     * Only a one-character string gets an extra XOR here.
     */
    private static char[] toXorChars(String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x55;
		}
		return chars;
	}
	
	/**
	 * XORs each char in place with a mask chosen by index mod 5, then interns the resulting
	 * string.
	 */
	private static String xorDecode(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 0x75;
					break;
				case 1:
					mask = 0x74;
					break;
				case 2:
					mask = 0x5;
					break;
				case 3:
					mask = 0x18;
					break;
				default:
					mask = 0x55;
					break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
	
	static {
		warningTitleKey = xorDecode(toXorChars(""));
		warningMessageKey = xorDecode(toXorChars(""));
		nameKey = xorDecode(toXorChars(""));
		descriptionKey = xorDecode(toXorChars(""));
	}
}
