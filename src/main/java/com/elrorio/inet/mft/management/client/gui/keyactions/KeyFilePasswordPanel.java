/*
 * Collects a key file path and a password for ImportKeyAction in a ServicePanel2 laid out with
 * MigLayout. Field initialisers build the widgets, including a browse button whose JFileChooser
 * fills fileField. The constructor then sets the texts and adds the widgets in row order.
 * isCorrect only demands a non-empty file path, and the getters read the fields as they stand when
 * called.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.inet.mft.management.client.gui.BrowseAction;
import com.elrorio.inet.mft.management.client.gui.ServicePanel2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * <p> The panel used for entering file and password for import. </p>
 */
public class KeyFilePasswordPanel extends ServicePanel2
{
	private final JLabel fileLabel = new MarkedLabel();
	private final JTextField fileField = new JTextField(15);
	/**
	 * fileField is declared above, so it already exists when BrowseAction receives it; putting
	 * this declaration first would pass null.
	 */
	private final JButton browseButton = new JButton(new BrowseAction(new StringResource(this.context, strings[12]).toString(), '\0', createFileChooser(), this.fileField));
	private final JLabel passwordLabel = new JLabel();
	private final JPasswordField passwordField = new JPasswordField(15);
	/**
	 * Extensions given to the chooser's SimpleFileFilter, set in the static block before any
	 * instance uses them.
	 */
	private static final String[] fileFilters;
	
	static
	{
		fileFilters = new String[]{descramble(toCharBuffer("")), descramble(toCharBuffer(""))};
	}

	/**
	 * Creates the panel.
	 * @param context - the event context.
	 */

	public KeyFilePasswordPanel(EventContext context)
	{
		super(context, new JPanel());
		setLabels();
		buildLayout();
	}
	/**
	 * Returns the entered path to the file.
	 * @return the path.
	 */
	public String getFilePath()
	{
		return this.fileField.getText();
	}

	/**
	 * Returns the entered password.
	 * @return the password.
	 */
	public char[] getPassword()
	{
		// JPasswordField returns a new char array on each call, owned by the caller.
		return this.passwordField.getPassword();
	}

	/**
	 * Only the file field is required, so an empty password passes. On failure the verifier's
	 * message is shown, focus goes to the component it names, and false is returned.
	 */
	public boolean isCorrect()
	{
		try
		{
			ComponentVerifier.notEmpty(this.fileField, strings[5]);
			return true;
		}
		catch (VerificationException e)
		{
			new Notification(this.context, strings[4], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	private JFileChooser createFileChooser()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(new StringResource(this.context, strings[10]).toString());
		fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(this.context, strings[11]).toString(),
													   fileFilters));
		return fileChooser;
	}

	private void setLabels()
	{
		this.headerPanel.setHeader(new StringResource(this.context, strings[9]).toString(),
							 new StringResource(this.context, strings[8]).toString());
		this.fileLabel.setText(new StringResource(this.context, strings[7]).toString());
		this.passwordLabel.setText(new StringResource(this.context, strings[6]).toString());
	}

	private void buildLayout()
	{
		// MigLayout takes layout, column and row constraints in that order; the empty layout
		// string keeps its defaults.
		this.contentPanel.setLayout(new MigLayout("", strings[3], strings[1]));
		this.contentPanel.add(this.fileLabel);
		// The file field and browse button share a row, and the password field reuses strings[0]
		// so both inputs take the same constraint.
		this.contentPanel.add(this.fileField, strings[0]);
		this.contentPanel.add(this.browseButton, strings[2]);
		this.contentPanel.add(this.passwordLabel);
		this.contentPanel.add(this.passwordField, strings[0]);
	}

	private static final String[] strings = new String[]{descramble(
		toCharBuffer("")
		),
		descramble(
			toCharBuffer("")
			), descramble(
		toCharBuffer("")
		),
		descramble(
			toCharBuffer("")
			), descramble(
		toCharBuffer("")
		),
		descramble(
			toCharBuffer("")
			), descramble(
		toCharBuffer("")
		),
		descramble(
			toCharBuffer("")
			), descramble(
		toCharBuffer("")
		),
		descramble(
			toCharBuffer("")
			), descramble(
		toCharBuffer("")
		),
		descramble(
			toCharBuffer("")
			),
		descramble(
			toCharBuffer("")
			)};

	/**
	 * Copies the string; only a one-character string has its char XORed with 0x68 first.
	 */
	private static char[] toCharBuffer(String string)
	{
		char[] buffer = string.toCharArray();
		if (buffer.length == 1)
		{
			buffer[0] ^= 0x68;
		}
		return buffer;
	}

	/**
	 * XORs each char in place with keys 0x16, 0x0a, 0x7e, 0x72, 0x68 chosen by index modulo 5 and
	 * interns the result. Together with toCharBuffer, a one-char input is XORed with 0x68 ^ 0x16 =
	 * 0x7e.
	 */
	private static String descramble(char[] buffer)
	{
		int length = buffer.length;
		for (int index = 0; length > index; ++index)
		{
			buffer[index] ^= (index % 5 == 0) ? 0x16 : (index % 5 == 1) ? 0xa : (
				index % 5 == 2) ? 0x7e : (index % 5 == 3) ? 0x72 : 0x68;
		}
		return new String(buffer).intern();
	}
}
