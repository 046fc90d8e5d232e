/*
 * Deletes the selected IP access rule from a table backed by AccessRuleTableModel2, after a
 * confirmation that shows the rule's address mask. The action works on a copy of the rule array,
 * and the model receives the shorter array only if the user confirms. A declined confirmation
 * leaves the model untouched.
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

final class DeleteRuleAction extends ContextAction {

   private static final String name;
   private static final String description;
   private static final String title;
   private static final String message;

	static {
		String t0 = "";
		name = descramble(toCharBuffer(t0));
		
		String t1 = "";
		description = descramble(toCharBuffer(t1));
		
		String t2 = "";
		title = descramble(toCharBuffer(t2));
		
		String t3 = "";
		message = descramble(toCharBuffer(t3));
	}
	
   private JTable table;

   public DeleteRuleAction(EventContext context, JTable table) {
      super(context, name, description);

      Assert.notNull(table);
      this.table = table;
   }

   public void actionPerformed(ActionEvent e) {
      int row = table.getSelectedRow();
      // With no selection the action does nothing, and no confirmation is shown.
      if (row == -1) {
         return;
      }

      AccessRuleTableModel2 dataModel = (AccessRuleTableModel2)table.getModel();
      // Arrays.asList is fixed size, so it is wrapped in an ArrayList before removal; the selected
      // view row is used directly as the rule index.
      List<IPAccessRule> updatedRules = new ArrayList<IPAccessRule>(Arrays.asList(dataModel.getRules()));
      IPAccessRule ruleToRemove = updatedRules.remove(row);

      if (confirmDelete(ruleToRemove)) {
         dataModel.setRules(updatedRules.toArray(new IPAccessRule[updatedRules.size()]));
      }
   }

   private boolean confirmDelete(IPAccessRule rule) {
      // Returns the user's answer; the rule's address mask is passed to show as its argument.
      return new Confirmation(context, title, message).show(rule.getAddressMask());
   }

	/**
	 * Only a one-character input is changed, using the same value descramble applies at position
	 * 4.
	 */
	private static char[] toCharBuffer(String p) {
			char[] k = p.toCharArray();
			if (k.length == 1) {
				k[0] ^= 0x02;
			}
			return k;
		}
		
		// XOR-decodes an obfuscated string constant
		private static String descramble(char[] t) {
			// XORs each character in place with a value picked by index mod 5, then interns the
			// result.
			int len = t.length;
			char b = 0x0;
			for (int a = 0; a < len; a++) {
				b = t[a];
				switch (a%5) {
					case 0: b ^= '8'; break;
					case 1: b ^= 'd'; break;
					case 2: b ^= 0x18; break;
					case 3: b ^= 0x04; break;
					default: b ^= 0x02; break;
				}
				t[a] = b;
			}
			return new String(t).intern();
		}
}
