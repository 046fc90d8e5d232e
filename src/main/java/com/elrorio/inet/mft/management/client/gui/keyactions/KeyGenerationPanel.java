/*
 * Collects the inputs for creating a key: a name, an email, a key size and an algorithm. The two
 * combo boxes are filled from static arrays set in a static block. The constructor then fills the
 * header and labels and adds each label-input pair to a MigLayout content panel. The getters read
 * the widgets' current state, and isCorrect requires only a non-empty name.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.inet.mft.management.client.gui.ServicePanel2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyGenerationPanel extends ServicePanel2
{
	private final JLabel nameLabel = new MarkedLabel();
	private final JTextField nameField = new JTextField(15);
	private final JLabel emailLabel = new JLabel();
	private final JTextField emailField = new JTextField(15);
	private final JLabel keySizeLabel = new JLabel();
	/**
	 * The static block runs before any instance exists, so keySizes and algorithms are already
	 * filled here even though they are declared below.
	 */
	private final JComboBox keySizeBox = new JComboBox(keySizes);
	private final JLabel algorithmLabel = new JLabel();
	private final JComboBox algorithmBox = new JComboBox(algorithms);
	private static final Integer[] keySizes;
	private static final String[] algorithms;

	static
	{
		// Only 1024 and 2048 are offered. A JComboBox built from an array starts on its first
		// item, so getKeySize returns 1024 unless the user changes it.
		keySizes = new Integer[]{new Integer(1024), new Integer(2048)};
		algorithms = new String[]{descramble(toCharBuffer("")), descramble(toCharBuffer(""))};
	}
	/**
	 * Creates the panel.
	 * @param context - the event context.
	 */

	public KeyGenerationPanel(EventContext context)
	{
		super(context, new JPanel());

		setLabels();
		buildLayout();
	}

	/**
	 * Returns the entered name.
	 * @return the name.
	 */
	public String getName()
	{
		return nameField.getText();
	}

	/**
	 * Returns the entered email.
	 * @return the email.
	 */
	public String getEmail()
	{
		return emailField.getText();
	}

	/**
	 * Returns the entered key size.
	 * @return the key size.
	 */
	public int getKeySize()
	{
		// The cast holds because keySizeBox is never made editable and holds only the Integer
		// items of keySizes.
		return ((Integer) keySizeBox.getSelectedItem()).intValue();
	}

	/**
	 * Returns the entered algorithm.
	 * @return the algorithm.
	 */
	public String getAlgorithm()
	{
		// The box starts with a selection from algorithms, so getSelectedItem is not null here.
		return algorithmBox.getSelectedItem().toString();
	}

	/**
	 * Validates only the name field, so the email may be blank. On failure the verifier's message
	 * is shown and focus moves to the component it names.
	 */
	public boolean isCorrect()
	{
		try
		{
			ComponentVerifier.notEmpty(nameField, strings[11]);
			return true;
		}
		catch (VerificationException e)
		{
			new Notification(context, strings[10], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	private void setLabels()
	{
		this.headerPanel.setHeader(new StringResource(this.context, strings[2]).toString(),
			new StringResource(this.context, strings[3]).toString());
		this.nameLabel.setText(new StringResource(this.context, strings[5]).toString());
		this.emailLabel.setText(new StringResource(this.context, strings[1]).toString());
		this.keySizeLabel.setText(new StringResource(this.context, strings[4]).toString());
		this.algorithmLabel.setText(new StringResource(this.context, strings[0]).toString());
	}

	private void buildLayout()
	{
		// Column and row constraints come from strings[9] and strings[7]. The name and email
		// fields share constraint strings[6], the size box uses strings[8], and the algorithm box
		// gets none.
		this.contentPanel.setLayout(new MigLayout("", strings[9], strings[7]));
		this.contentPanel.add(this.nameLabel);
		this.contentPanel.add(this.nameField, strings[6]);
		this.contentPanel.add(this.emailLabel);
		this.contentPanel.add(this.emailField, strings[6]);
		this.contentPanel.add(this.keySizeLabel);
        this.contentPanel.add(this.keySizeBox, strings[8]);
        this.contentPanel.add(this.algorithmLabel);
        this.contentPanel.add(this.algorithmBox);
	}

	private static final String[] strings = new String[]
	                                                  {
			descramble(
					toCharBuffer("")
					),
					descramble(
							toCharBuffer("")
							),
							descramble(
									toCharBuffer("")
									),
									descramble(
											toCharBuffer("")
											),
											descramble(
													toCharBuffer("")
													),
													descramble(
															toCharBuffer("")
															),
															descramble(
																	toCharBuffer("")
																	),
																	descramble(
																			toCharBuffer("")
																			),
																			descramble(
																					toCharBuffer("")
																					),
																					descramble(
																							toCharBuffer("")
																							),
																							descramble(
																									toCharBuffer("")
																									),
																									descramble(
																											toCharBuffer("")
																											),
	                                                  };

	/**
	 * Copies the string; only a one-character string has its char XORed with 0x48 first.
	 */
	private static char[] toCharBuffer(String string)
	{
		char[] buffer = string.toCharArray();
		if (buffer.length == 1)
		{
			buffer[0] ^= 0x48;
		}
		return buffer;
	}

	/**
	 * XORs each char in place with keys 0x3b, 0x71, 0x60, 0x2f, 0x48 picked by index modulo 5,
	 * then interns the result. Index 6 takes 0x71, and a one-char input gets 0x48 ^ 0x3b = 0x73
	 * overall.
	 */
	private static String descramble(char[] buffer)
	{
		int length = buffer.length;
		for (int index = 0; length > index; ++index)
		{
			buffer[index] ^= (index % 5 == 0) ? 0x3b : (index % 5 == 1) ? 0x71 : (
					index % 5 == 2) ? 0x60 : (index % 5 == 3) ? 0x2f : 0x48;
		}
		return new String(buffer).intern();
	}
}
