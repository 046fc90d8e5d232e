/*
 * Tree node for the email service page. The constructor builds an email service panel from the
 * given configuration and a variable table over the given Properties restricted to
 * Variables.EMAIL_VARIABLES, then adds both as tabs to the inherited tabbed pane. getConfiguration
 * and getProperties read the current panel state back, and isValid reports the email panel's own
 * input check. The icon path and label keys are computed at class load by toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.RuntimeFlags;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * tree item for email services configuration page.
 */
class EmailNode extends RuntimeFlags implements TreeItem
{

	/**
	 * The resource is resolved through ManagerNode.class, which lies in this same package.
	 */
	private static final Icon icon = new ImageIcon(ManagerNode.class.getResource(decode(toChars(""))), "");
	private static final String[] labels = {
		decode(toChars("")), decode(toChars(""))
	};

	private final EmailServicePanel emailPanel;
	private final VariableTablePanel propertiesPanel;


	/**
	 * Declared to throw Throwable, so callers must handle any failure raised while the two panels
	 * are built.
	 */
	public EmailNode(EventContext context, EmailServiceConfiguration configuration, Properties properties) throws Throwable
	{
		super(context);

		emailPanel = new EmailServicePanel(this.context, configuration);
		propertiesPanel = new VariableTablePanel(this.context, properties, Variables.EMAIL_VARIABLES);
		addTabs();
	}


/**
 * @see EmailServiceConfiguration
 */
	public EmailServiceConfiguration getConfiguration()
	{
		return emailPanel.getConfiguration();
	}


	public Properties getProperties()
	{
		return propertiesPanel.getProperties();
	}


	public String getText()
	{
		return toString();
	}


	public Icon getIcon()
	{
		return icon;
	}


	/**
	 * Here labels[0] is the title and labels[1] the tree text, the reverse of the order in
	 * DocumentViewerNode.
	 */
	public String getTitle()
	{
		return new StringResource(context, labels[0]).toString();
	}


	/**
	 * Only the email panel is checked, so entries in the variable table never make the node
	 * invalid.
	 */
	public boolean isValid()
	{
		return emailPanel.validateInputs();
	}


	@Override
	public String toString()
	{
		return new StringResource(context, labels[1]).toString();
	}


	private void addTabs()
	{
		tabbedPane.addTab(emailPanel.toString(), emailPanel);
		tabbedPane.addTab(propertiesPanel.toString(), propertiesPanel);
	}

	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character string is altered, XORed with 5, which is also the key decode
			// uses at index 4.
			chars[0] ^= 5;
		}
		return chars;
	}

	// Restores an obfuscated string literal.
	private static String decode(char[] chars)
	{
		// The key repeats every five chars, so for index 3 or 8 the key is 116.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
