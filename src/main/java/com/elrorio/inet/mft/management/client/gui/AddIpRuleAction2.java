/*
 * Adds an IP access rule to the table's AccessRuleTableModel through an IPAccessRuleDialog.
 * actionPerformed shows the dialog and reads its rule. If the model already holds that rule, it
 * shows a notification with the rule's address mask and, while the BuildInfo.flag value read at
 * the start is zero, shows the dialog again. Canceling returns without any change, and the display
 * strings come from the labels array built at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIpRuleAction2 extends ContextAction {
	private final static String[] labels = new String[]{
		descramble(toCharBuffer("")),
		descramble(toCharBuffer("")),
		descramble(toCharBuffer("")),
		descramble(toCharBuffer("")),
	};
	private final JTable table;

	public AddIpRuleAction2(EventContext context, JTable table) {
		// labels[2] and labels[3] go to the ContextAction constructor; labels[1] and labels[0] are
		// used for the duplicate-rule notification.
		super(context, labels[2], labels[3]);
		Assert.notNull(table);
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		int flag = BuildInfo.flag;
		AccessRuleTableModel model = (AccessRuleTableModel) table.getModel();
		IPAccessRuleDialog dialog = new IPAccessRuleDialog(context);
		IPAccessRule rule;
		do {
			// The same dialog instance is shown again on each pass, after it was disposed at the
			// end of the previous pass.
			if (showRuleDialog(dialog)) return;
			rule = dialog.getRule();
			if (!model.containsRule(rule)) {
				break;
			}
			new Notification(context, labels[1], labels[0], 0).show(rule.getAddressMask());
		} while ( flag == 0 );
		model.addRule(rule);
	}

	/**
	 * Returns true when the user canceled; the flag is read after the dialog has closed and been
	 * disposed.
	 */
	private boolean showRuleDialog(IPAccessRuleDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	private static char[] toCharBuffer(String x)
	{
		char[] y = x.toCharArray();
		// A one-character input has that character XORed with 18 before descramble applies its own
		// key.
		if (y.length == 1) y[0] ^= 18;
		return y;
	}

	// XOR-decodes the characters with a five-character key
	private static String descramble(final char[] y)
	{
		char[] k = {0x14, 0x65, 0x5b, 0x55, 0x12};
		for (int l = 0; l < y.length; l++)
		{
			y[l] = (char) (y[l] ^ k[l % 5]);
		}
		return new String(y).intern();
	}
}
