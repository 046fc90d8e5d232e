/*
 * Tree node holding one theme and locale tab. The constructor adds the panel to the inherited
 * tabbed pane, then loads the given settings into it, and getClient reads the settings back from
 * the panel. toString supplies the tree text from labels[0] and getTitle supplies the page title
 * from labels[1]. The icon path and label keys are computed at class load by toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.ThemeLocaleSettings;
import com.elrorio.inet.mft.management.client.gui.RuntimeFlags;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Tree node with the theme and locale settings tab.
 * 
 * @see com.elrorio.inet.mft.management.client.gui.email.ThemeLocalePanel
 */
final class ManagerNode extends RuntimeFlags implements TreeItem
{
	private static final Icon icon = new ImageIcon(ManagerNode.class.getResource(decode(toChars(""))), "");
	private static final String[] labels = {
		decode(toChars("")), decode(toChars(""))
	};

	/**
	 * This initializer runs after super(context) returns, and it reads the inherited context
	 * field, since the constructor parameter is not in scope here.
	 */
	private final ThemeLocalePanel generalPanel = new ThemeLocalePanel(context);


	public ManagerNode(EventContext context, ThemeLocaleSettings settings)
	{
		super(context);

		addTab();

		// The settings are loaded after addTab, so the panel already sits in its tab when its
		// fields are filled.
		generalPanel.setSettings(settings);
	}

	/**
	 * Returns whatever settings the panel holds now, including edits made after construction.
	 */
	public ThemeLocaleSettings getClient()
	{
		return generalPanel.getSettings();
	}

	// Overridden from TreeItem
	public String getText()
	{
		return toString();
	}

	// Overridden from TreeItem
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
		tabbedPane.addTab(generalPanel.toString(), generalPanel);
	}

	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character string is altered, XORed with 0x6d, the key decode uses at
			// index 4.
			chars[0] ^= 0x6d;
		}
		return chars;
	}

	// Restores an obfuscated string literal.
	private static String decode(char[] chars)
	{
		// For index 6, 6 % 5 = 1 selects 49.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 70;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
