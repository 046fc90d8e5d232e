/*
 * Tree node with a single failover settings tab. The constructor wraps the given configuration in
 * a FailoverPanel and adds it to the inherited tabbed pane. getConfiguration reads the panel's
 * current state back, and isValid reports the panel's substitution check. The icon path and label
 * keys are computed at class load by toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.RuntimeFlags;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * tree item for failover service configuration page.
 */
class FailoverNode extends RuntimeFlags implements TreeItem
{

	private static final Icon icon = new ImageIcon(ManagerNode.class.getResource(decode(toChars(""))), "");
	private static final String[] labels = {
		decode(toChars("")), decode(toChars(""))
	};

	private final FailoverPanel failoverPanel;


	/**
	 * Declared to throw Throwable, so callers must handle any failure while the panel is built.
	 */
	public FailoverNode(EventContext context, FailoverServiceConfiguration configuration) throws Throwable
	{
		super(context);

		failoverPanel = new FailoverPanel(this.context, configuration);
		addTab();
	}


/**
 * @see FailoverServiceConfiguration
 */
	public FailoverServiceConfiguration getConfiguration()
	{
		return failoverPanel.getConfiguration();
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

	/**
	 * Validity depends only on the panel's substitution check, and no other field of the panel is
	 * examined here.
	 */
	public boolean isValid()
	{
		return failoverPanel.isSubstitutionValid();
	}


	@Override
	public String toString()
	{
		return new StringResource(context, labels[0]).toString();
	}


	private void addTab()
	{
		tabbedPane.addTab(failoverPanel.toString(), failoverPanel);
	}

	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character string is altered, XORed with 0x56, the same value decode uses
			// at index 4.
			chars[0] ^= 0x56;
		}
		return chars;
	}

	// Restores an obfuscated string literal.
	private static String decode(char[] chars)
	{
		// For index 9, 9 % 5 = 4 falls to the default branch, so the key is 86.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 24;
					break;
				default:
					key = 86;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
