/*
 * Tree node with two tabs, manager settings and security service settings, in the inherited tabbed
 * pane. The security panel takes its configuration at construction; the manager panel is created
 * by a field initializer and has its configuration set after both tabs are added. The getters read
 * each panel back, and isCorrect checks only the manager panel. The icon path and label keys are
 * computed at class load by toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.RuntimeFlags;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class SecurityNode extends RuntimeFlags implements Verifiable, TreeItem
{
	/**
	 * The icon resource is resolved through DebugFlags.class rather than through this class.
	 */
	private static final Icon icon = new ImageIcon(DebugFlags.class.getResource(decode(toChars(""))), "");
	private static final String[] labels = {
		decode(toChars("")), decode(toChars(""))
	};

	/**
	 * This initializer runs after super(context) returns, so it reads the inherited context field.
	 */
	private final ManagerConfigPanel managerPanel = new ManagerConfigPanel(context);
	private final SecurityServicePanel securityPanel;


	public SecurityNode(EventContext context, ManagerConfiguration managerConfiguration, SecurityServiceConfiguration securityConfiguration)
	{
		super(context);

		securityPanel = new SecurityServicePanel(this.context, securityConfiguration);

		addTabs();

		// The manager configuration is set after addTabs, once the panel sits in its tab.
		managerPanel.setConfiguration(managerConfiguration);
	}

	public ManagerConfiguration getManagerConfiguration()
	{
		return managerPanel.getConfiguration();
	}

	public SecurityServiceConfiguration getSecurityConfiguration()
	{
		// buildConfiguration is called on every read, so each call reflects the panel's current
		// fields.
		return securityPanel.buildConfiguration();
	}

	public boolean isCorrect()
	{
		// The security panel takes no part in validation, so only the manager settings can block
		// the node.
		return managerPanel.isCorrect();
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
		return new StringResource(context, labels[0]).toString();
	}

	@Override
	public String toString()
	{
		return new StringResource(context, labels[1]).toString();
	}

	private void addTabs()
	{
		tabbedPane.addTab(managerPanel.toString(), managerPanel);
		tabbedPane.addTab(securityPanel.toString(), securityPanel);
	}

	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character string is altered, XORed with 0x71, the key decode uses at
			// index 4.
			chars[0] ^= 0x71;
		}
		return chars;
	}

	// Restores an obfuscated string literal.
	private static String decode(char[] chars)
	{
		// The keys at index 0 and index 3 are both 117, so for index 8, 8 % 5 = 3 also selects
		// 117.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
