/*
 * Plain tree node with no tabs: it hands a name computed at class load to AbstractTreeNode and
 * shows its own toString as text next to a fixed icon.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.AbstractTreeNode;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Descendant of {@link AbstractTreeNode}
 * 
 * @see AbstractTreeNode
 */
final class GeneralNode extends AbstractTreeNode implements TreeItem
{

	private static final Icon icon = new ImageIcon(GeneralNode.class.getResource(decode(toChars(""))), "");
	/**
	 * Computed in the static initializer before any instance exists, so every GeneralNode shares
	 * this one interned name.
	 */
	private static final String name = decode(toChars(""));


	public GeneralNode(EventContext context)
	{
		super(context, name);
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

	/**
	 * Only a one-character string is altered, XORed with 1, the key decode also uses at index 4.
	 */
	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 1;
		}
		return chars;
	}

	// Restores an obfuscated string literal.
	private static String decode(char[] chars)
	{
		// The keys cycle every five chars, so index 5 wraps back to the key 20.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 55;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
