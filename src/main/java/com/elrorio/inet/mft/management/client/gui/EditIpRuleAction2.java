package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Edits the IP access rule in the selected row of a table whose model is an AccessRuleTableModel,
 * through an IPAccessRuleDialog. The loop ends when the user cancels, keeps the original rule, or
 * enters a rule the model does not yet hold; each duplicate shows a notification with its address
 * mask and reopens the same dialog. The four resource keys are built once in the static
 * initializer by descramble.
 */
final class EditIpRuleAction2 extends ContextAction
{
    private final static String nameKey;
    private final static String descriptionKey;
    private static final String titleKey;
    private static final String messageKey;

    private JTable table;

    public EditIpRuleAction2(EventContext context, JTable table)
    {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event)
    {
        int dupGuard = BuildInfo.flag;
        int row = table.getSelectedRow();
        // -1 means no row is selected, so there is nothing to edit.
        if (row == -1)
            return;
        AccessRuleTableModel model = (AccessRuleTableModel) table.getModel();
        IPAccessRule initialRule = model.getRule(row);
        IPAccessRuleDialog editor = new IPAccessRuleDialog(context, initialRule);
        IPAccessRule newRule;
        // Reopen the editor until the rule is unchanged or does not duplicate an existing one
        do
        {
            if (runEditor(editor))
                return;
            newRule = editor.getRule();
            // The original rule is accepted even though the model contains it, since it belongs to
            // the row being edited; any other rule already present is rejected.
            if (initialRule.equals(newRule) || !model.containsRule(newRule))
                break;
            new Notification(context, titleKey, messageKey, 0)
                    .show(newRule.getAddressMask());
        }
        while (dupGuard == 0);
        model.setRule(row, newRule);
    }

    /**
     * Shows the dialog, disposes it, and returns whether the user cancelled; true makes
     * actionPerformed return without touching the model.
     */
    private boolean runEditor(IPAccessRuleDialog ruleDialog)
    {
        ruleDialog.setVisible(true);
        ruleDialog.dispose();
        return ruleDialog.isCanceled();
    }

	static
	{
		titleKey = descramble(toCharBuffer(""));
		messageKey = descramble(toCharBuffer(""));
		nameKey = descramble(toCharBuffer(""));
		descriptionKey = descramble(toCharBuffer(""));
	}

	/**
	 * A one-char string gets an extra XOR here, so its single char is combined with two mask
	 * values once descramble also runs.
	 */
	private static char[] toCharBuffer(String string)
	{
		char[] buffer = string.toCharArray();
		if (buffer.length == 1)
		{
			buffer[0] ^= 'd';
		}
		return buffer;
	}

	/**
	 * XORs char i in place with one of five masks picked by i % 5, e.g. index 7 uses the mask of
	 * position 2, then returns the interned String.
	 */
	private static String descramble(char[] buffer)
	{
		char[] chars = buffer;
		for (int i = 0, len = chars.length; i < len; ++i)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 'D';
					break;
				case 1:
					mask = 'k';
					break;
				case 2:
					mask = 'g';
					break;
				case 3:
					mask = 'z';
					break;
				default:
					mask = 'd';
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
