/*
 * An abstract base for wizard pages. It lays out a new HeaderPanel and the caller's content panel
 * in a BorderLayout, using two decoded constraint strings. It then wraps itself in an etched
 * border around the recommended inner border. allowsNext delegates to isCorrect, and going back is
 * always allowed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class ServicePanel2
extends ContextPanel
implements Verifiable, WizardPanel
{
	/**
	 * Static, so one value is shared across every instance.
	 */
	public static boolean modified;

	protected HeaderPanel headerPanel;

	protected JPanel contentPanel;

	private static final String[] labels;

	public ServicePanel2(EventContext context, JPanel jpanel)
	{
		super(context);
		// A 12-pixel vertical gap between layout regions.
		setLayout(new BorderLayout(0, 12));

		headerPanel = new HeaderPanel();
		// labels[1] is the header's constraint and labels[0] the content's. Both must be valid
		// BorderLayout constraints, or add throws IllegalArgumentException.
		add(headerPanel, labels[1]);

		Assert.notNull(jpanel);
		contentPanel = jpanel;
		add(contentPanel, labels[0]);

		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), UITools.createRecommendedBorder()));
	}

	public boolean allowsNext()
	{
		return isCorrect();
	}

	public boolean allowsPrevious()
	{
		return true;
	}

	/**
	 * A one-character input is pre-XORed with 0x4f, the fifth key of decodeString.
	 */
	private static char[] decodeChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4f;
		}
		return chars;
	}

	// Reverses the XOR obfuscation applied to the string constants.
	private static String decodeString(char[] chars) {
		// Keys by index mod 5 are 0x6b, 0x76, 0x65, 0x16 and 0x4f, applied in place before
		// interning.
		int count = chars.length;
		char[] buffer = chars;
		for (int i = 0; count > i; i++) {
			char ch = buffer[i];
			switch (i % 5) {
				case 0: {
					ch ^= 0x6b;
					break;
				}
				case 1: {
					ch ^= 0x76;
					break;
				}
				case 2: {
					ch ^= 0x65;
					break;
				}
				case 3: {
					ch ^= 0x16;
					break;
				}
				default: {
					ch ^= 0x4f;
				}
			}
			buffer[i] = ch;
		}
		return new String(buffer).intern();
	}

	static {
		labels = new String[] {
				decodeString(decodeChars("")),
				decodeString(decodeChars(""))
		};
	}
}
