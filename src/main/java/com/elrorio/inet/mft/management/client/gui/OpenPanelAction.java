/*
 * A context action whose only effect is to call applyDescriptor on the DomainServicePanel given at
 * construction. Its name and description keys are the two entries of labels, decoded once when the
 * class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class OpenPanelAction
extends ContextAction
{
	private final DomainServicePanel panel;

	private static final String labels[];

	public OpenPanelAction(EventContext context, DomainServicePanel servicePanel)
	{
		super(context, labels[0], labels[1]);
		Assert.notNull(servicePanel);
		// The panel is required non-null, so actionPerformed never needs its own null check.
		panel = servicePanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		panel.applyDescriptor();
	}

	/**
	 * A one-character input is pre-XORed with 0x2b, which is also the fifth key of descramble.
	 */
	private static char[] toCharBuffer(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2b;
		}
		return chars;
	}

	// Reverses the XOR obfuscation applied to the string constants.
	private static String descramble(char[] chars) {
		// Keys by index mod 5 are 0x37, 0x15, 0x2f, 0x14 and 0x2b. For example, index 5 wraps back
		// to 0x37. Decoding happens in place and the result is interned.
		int count = chars.length;
		char[] buffer = chars;
		for (int i = 0; count > i; i++) {
			char ch = buffer[i];
			switch (i % 5) {
				case 0: {
					ch ^= 0x37;
					break;
				}
				case 1: {
					ch ^= 0x15;
					break;
				}
				case 2: {
					ch ^= 0x2f;
					break;
				}
				case 3: {
					ch ^= 0x14;
					break;
				}
				default: {
					ch ^= 0x2b;
				}
			}
			buffer[i] = ch;
		}
		return new String(buffer).intern();
	}

	static {
		// Entry 0 is the action name and entry 1 the description passed to ContextAction.
		labels = new String[] {
				descramble(toCharBuffer("")),
				descramble(toCharBuffer(""))
		};
	}
}
