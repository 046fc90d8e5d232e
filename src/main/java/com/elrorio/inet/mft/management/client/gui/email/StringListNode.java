/*
 * Tree node presenting a string list in one editable table tab. The constructor wraps the given
 * strings in a StringTablePanel and adds it to the inherited tabbed pane, and getValues returns
 * the table's current values. The icon path and label keys are computed at class load by toChars
 * and decode.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.RuntimeFlags;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class StringListNode extends RuntimeFlags implements TreeItem
{

	private static final Icon icon = new ImageIcon(ManagerNode.class.getResource(decode(toChars(""))), "");
	private static final String[] labels = {
		decode(toChars("")), decode(toChars(""))
	};

	private final StringTablePanel table;

	public StringListNode(EventContext context, String[] strings)
	{
		super(context);

		table = new StringTablePanel(this.context, strings);
		addTab();
	}


	/**
	 * Reads the table model each time, so rows edited in the tab are included.
	 */
	public String[] getValues()
	{
		return table.getValues();
	}

	public String getText()
	{
		return toString();
	}


	public Icon getIcon()
	{
		return icon;
	}


	public String getTitle()
	{
		return new StringResource(context, labels[1]).toString();
	}


	@Override
	public String toString()
	{
		return new StringResource(context, labels[0]).toString();
	}


	private void addTab()
	{
		tabbedPane.addTab(table.toString(), table);
	}

	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character string is altered, XORed with 0x67, the key decode uses at
			// index 4.
			chars[0] ^= 0x67;
		}
		return chars;
	}

	// Restores an obfuscated string literal.
	private static String decode(char[] chars)
	{
		// The keys at index 2 and index 4 are both 103, so for index 7 the key is 103.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 42;
					break;
				default:
					key = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
