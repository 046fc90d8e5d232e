/*
 * Collects key ring file paths, each behind a checkbox, plus a password, for import. With
 * secretKeyEnabled the panel shows a public-key row and a password row above the secret-key row;
 * otherwise it shows only the secret-key row. The path getters return null for an unchecked row
 * and otherwise add the strings[14] extension when it is missing. The constructor and isCorrect
 * share the static KeyManagerPanel.flowFlag: a construction may flip it, and isCorrect reads it to
 * decide whether to check the secret-key row.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.ServicePanel2;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * <p> The panel used for entering file and optional password for import. </p>
 */
public class KeyRingFilesPanel extends ServicePanel2
{
	/**
	 * Fixed at construction; decides both which rows buildLayout adds and whether isCorrect checks
	 * the public row.
	 */
	private final boolean secretKeyEnabled;
	private final JCheckBox publicKeyCheckBox;
	private final JTextField publicKeyField;
	private final JButton publicKeyBrowseButton;
	private final JLabel passwordLabel;
	private final JPasswordField passwordField;
	private final JCheckBox secretKeyCheckBox;
	private final JTextField secretKeyField;
	private final JButton secretKeyBrowseButton;
	/**
	 * Extensions for both choosers' filters, filled by the static block below after strings
	 * because it reads strings[14].
	 */
	private static final String[] fileExtensions;

	/**
	 * Creates the panel.
	 * @param context - the event context.
	 * @param secretKeyEnabled - flag to show/hide the first key file and password fields.
	 */

	public KeyRingFilesPanel(EventContext context, boolean secretKeyEnabled)
	{
		super(context, new JPanel());
		// Captures flowFlag on entry; the end of the constructor may set the flag to the opposite
		// of this value.
		boolean flag = KeyManagerPanel.flowFlag;
		this.secretKeyEnabled = secretKeyEnabled;
		this.publicKeyCheckBox = new JCheckBox();
		this.publicKeyField = new JTextField(15);
		// Each text field is created before the BrowseAction that receives it, and both browse
		// buttons share the strings[15] label.
		this.publicKeyBrowseButton = new JButton(new BrowseAction(new StringResource(this.context, strings[15]).toString(), '\0',
																	createPublicKeyChooser(), this.publicKeyField));
		this.passwordLabel = new JLabel();
		this.passwordField = new JPasswordField(15);
		this.secretKeyCheckBox = new JCheckBox();
		this.secretKeyField = new JTextField(15);
		this.secretKeyBrowseButton = new JButton(new BrowseAction(new StringResource(this.context, strings[15]).toString(), '\0', createSecretKeyChooser(), this.secretKeyField));

		setLabels();
		buildLayout();
		// When AbstractEvent.counter is non-zero, the construction flips the shared
		// KeyManagerPanel.flowFlag. That changes how isCorrect here and ImportKeyAction's logging
		// behave afterwards. With a zero counter the flag is left alone.
		if (AbstractEvent.counter != 0)
		{
			KeyManagerPanel.flowFlag = !flag;
		}
	}

	/**
	 * Returns the path to the public key file. <code>null</code> if the option is not selected.
	 * @return the path.
	 */
	public String getPublicKeyPath()
	{
		// Without secretKeyEnabled this checkbox is never added or selected, so the method then
		// returns null.
		return this.publicKeyCheckBox.isSelected() ? appendExtension(this.publicKeyField.getText()) : null;
	}

	/**
	 * Returns the password of the secret key.
	 * @return the password.
	 */
	public char[] getPassword()
	{
		// The password row is shown only with secretKeyEnabled; otherwise the field never receives
		// input and this returns an empty array.
		return this.passwordField.getPassword();
	}

	/**
	 * Returns the path to the secret key file. <code>null</code> if the option is not selected.
	 * @return the path.
	 */
	public String getSecretKeyPath()
	{
		// The secret row starts checked, so this returns a path unless the user clears the box.
		return secretKeyCheckBox.isSelected() ? appendExtension(this.secretKeyField.getText()) : null;
	}

	public boolean isCorrect()
	{
		try
		{
			// With both rows shown and the public box checked, at least one of the two path fields
			// must hold non-blank text after trimming, and an error focuses the public field. If
			// flowFlag is false, the method returns here and skips the secret-row check.
			if (secretKeyEnabled && this.publicKeyCheckBox.isSelected())
			{
				ComponentVerifier.isTrue(publicKeyField.getText().trim().length() > 0 || secretKeyField.getText().trim().length() > 0, publicKeyField, strings[16]);
				if (!KeyManagerPanel.flowFlag)
				{
					return true;
				}
			}
			// Reached when the public row is unchecked or hidden, or when flowFlag is true; a
			// checked secret row then needs a non-empty secret field.
			if (secretKeyCheckBox.isSelected())
			{
				ComponentVerifier.notEmpty(secretKeyField, strings[16]);
			}
			return true;
		}
		catch (VerificationException e)
		{
			// Shows the verifier message with strings[17], moves focus to the failing component
			// and reports false.
			new Notification(this.context, strings[17], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	/**
	 * The two choosers differ only in title and filter description; both use the strings[5]
	 * approve text and fileExtensions.
	 */
	private JFileChooser createPublicKeyChooser()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(new StringResource(this.context, strings[4]).toString());
		fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(this.context, strings[6]).toString(), fileExtensions));
		fileChooser.setApproveButtonText(new StringResource(this.context, strings[5]).toString());
		return fileChooser;
	}

	private JFileChooser createSecretKeyChooser()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(new StringResource(this.context, strings[8]).toString());
		fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(this.context, strings[7]).toString(), fileExtensions));
		fileChooser.setApproveButtonText(new StringResource(this.context, strings[5]).toString());
		return fileChooser;
	}

	/**
	 * Leaves an empty path as it is; otherwise appends strings[14] unless the path already ends
	 * with it, compared case-sensitively. So a path without the suffix gains it once, and a second
	 * call changes nothing.
	 */
	private String appendExtension(String path)
	{
		return (path.length() == 0) ? path :
			(path.endsWith(strings[14])) ? path : path + strings[14];
	}

	private void setLabels()
	{
		this.headerPanel.setHeader(new StringResource(this.context, strings[13]).toString(),
			new StringResource(this.context, strings[12]).toString());
		this.publicKeyCheckBox.setText(new StringResource(this.context, strings[11]).toString());
		this.passwordLabel.setText(new StringResource(this.context, strings[10]).toString());
		this.secretKeyCheckBox.setText(new StringResource(this.context, strings[9]).toString());
	}

	/**
	 * The public and password rows are added only with secretKeyEnabled. Each checkbox is linked
	 * to its field and browse button through an EnablingController and then selected, so every
	 * shown row starts checked.
	 */
	private void buildLayout()
	{
		this.contentPanel.setLayout(new MigLayout("", strings[2], strings[1]));
		if (secretKeyEnabled)
		{
			this.contentPanel.add(this.publicKeyCheckBox);
			this.contentPanel.add(this.publicKeyField, strings[0]);
			this.contentPanel.add(this.publicKeyBrowseButton, strings[3]);
			this.contentPanel.add(this.passwordLabel);
			this.contentPanel.add(this.passwordField, strings[3]);
			new EnablingController(publicKeyCheckBox, new JComponent[]{publicKeyField, publicKeyBrowseButton});
			this.publicKeyCheckBox.setSelected(true);
		}
		this.contentPanel.add(this.secretKeyCheckBox);
		this.contentPanel.add(this.secretKeyField, strings[0]);
		// Unlike the public browse button, this one gets no constraint string.
		this.contentPanel.add(this.secretKeyBrowseButton);
		new EnablingController(secretKeyCheckBox, new JComponent[]{secretKeyField, secretKeyBrowseButton});
		secretKeyCheckBox.setSelected(true);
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

	static
	{
		// This block must stay below the strings declaration. Static initialisers run in textual
		// order, so above it strings would still be null and indexing it would fail.
		fileExtensions = new String[]{strings[14], descramble(toCharBuffer(""))};
	}

	/**
	 * Copies the string; only a one-character string has its char XORed with 0x2b first.
	 */
	private static char[] toCharBuffer(String string)
	{
		char[] buffer = string.toCharArray();
		if (buffer.length == 1)
		{
			buffer[0] ^= 0x2b;
		}
		return buffer;
	}

	/**
	 * XORs each char in place with keys 0x79, 0x71, 0x37, 0x48, 0x2b chosen by index modulo 5 and
	 * interns the result. A one-char input is XORed with 0x2b ^ 0x79 = 0x52 overall.
	 */
	private static String descramble(char[] buffer)
	{
		int length = buffer.length;
		for (int index = 0; length > index; ++index)
		{
			buffer[index] ^= (index % 5 == 0) ? 0x79 : (index % 5 == 1) ? 0x71 : (
					index % 5 == 2) ? 0x37 : (index % 5 == 3) ? 0x48 : 0x2b;
		}
		return new String(buffer).intern();
	}
}
