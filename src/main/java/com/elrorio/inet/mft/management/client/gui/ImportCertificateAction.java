/*
 * Shows a key-file import dialog over and over and adds what it reads to a KeyStorePanel2. Each
 * round takes the alias, checks it against the keystore, then tries the certificate importers and
 * then the public-key importers in order. Failures appear as notifications and the dialog reopens;
 * the loop ends on cancel or, normally, after one successful add. When KeyStorePanel2.skipLoops is
 * set, the alias check and successful adds neither restart nor end the round. In that mode, each
 * importer loop also stops after its first attempt.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;

final class ImportCertificateAction extends ContextAction
{
	private static final String nameKey;
	private static final String descriptionKey;
	private static final String dialogTitleKey;
	private static final String successTitleKey;
	private static final String successMessageKey = descramble(toCharBuffer(""));
	private static final String errorTitleKey;
	private static final String errorMessageKey = descramble(toCharBuffer(""));
	private static final String noRecordMessageKey;

	static {
		// All keys are assigned before any constructor reads nameKey and descriptionKey.
		errorTitleKey = descramble(toCharBuffer(""));
		dialogTitleKey = descramble(toCharBuffer(""));
		descriptionKey = descramble(toCharBuffer(""));
		noRecordMessageKey = descramble(toCharBuffer(""));
		nameKey = descramble(toCharBuffer(""));
		successTitleKey = descramble(toCharBuffer(""));
	}

	/**
	 * The panel that receives imported entries and answers the alias check.
	 */
	private final KeyStorePanel2 keystore;

	public ImportCertificateAction(EventContext context, KeyStorePanel2 certificatepanel)
	{
		super(context, nameKey, descriptionKey);
		Assert.notNull(certificatepanel);
		keystore = certificatepanel;
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		// Read once per invocation, so a change during the dialog loop does not affect this run.
		boolean skipLoops = KeyStorePanel2.skipLoops;
		KeyFileImportPanel keyfileimportpanel = new KeyFileImportPanel(context);
		StandardDialog standarddialog = new StandardDialog(null, (new StringResource(context, dialogTitleKey)).toString(), keyfileimportpanel, context);
		// Show the dialog again until an entry is imported or the user cancels
		while (!isDialogCancelled(standarddialog))
		{
			String s = keyfileimportpanel.getAlias();
			// If the alias already exists, showSuccess is shown with the alias. Unless skipLoops
			// is set, the dialog then reopens without importing.
			if (keystore.containsAlias(s))
			{
				showSuccess(s);
				if (!skipLoops) {
					continue;
				}
			}
			try
			{
				// Certificates are tried first. A non-null record is added and, normally, the
				// method returns before public keys are tried.
				CertificateRecord certificaterecord = importCertificate(keyfileimportpanel.getCertificateImporters());
				if (certificaterecord != null)
				{
					keystore.addCertificate(new CertificateDetailPanel(context, s, certificaterecord));
					if (!skipLoops) {
						return;
					}
				}
				PublicKeyRecord publickeyrecord = importPublicKey(keyfileimportpanel.getPublicKeyImporters());
				if (publickeyrecord != null)
				{
					keystore.addPublicKey(new PublicKeyItem(context, s, publickeyrecord));
					if (!skipLoops) {
						return;
					}
				}
				// Reached when neither kind of importer produced a record, or always when
				// skipLoops is set. The exception goes to showError like any importer failure, and
				// the dialog reopens.
				throw new Exception((new StringResource(context, noRecordMessageKey)).toString());
			}
			catch (Throwable throwable)
			{
				showError(throwable);
			}
		}
	}

	/**
	 * Disposes the dialog after each showing and reuses it next round. Returns true when the user
	 * cancelled.
	 */
	private boolean isDialogCancelled(StandardDialog standarddialog)
	{
		standarddialog.setVisible(true);
		standarddialog.dispose();
		return standarddialog.isCanceled();
	}

	/**
	 * Returns the first certificate an importer yields, in array order. An IOException moves on to
	 * the next importer; other exceptions propagate to the caller's catch. For example, if the
	 * first of three importers throws IOException and the second succeeds, the second's record is
	 * returned. An empty array gives null.
	 */
	private CertificateRecord importCertificate(CertificateImporter acertificateimporter[])
	{
		boolean skipLoops = KeyStorePanel2.skipLoops;
		int i = 0;
		do
		{
			if (i >= acertificateimporter.length)
				break;
			try
			{
				return acertificateimporter[i].getCertificate();
			}
			catch (IOException ioexception)
			{
				i++;
			}
		} while (!skipLoops);
		return null;
	}

	/**
	 * Same search as importCertificate, over public-key importers.
	 */
	private PublicKeyRecord importPublicKey(PublicKeyImporter apublickeyimporter[])
	{
		boolean skipLoops = KeyStorePanel2.skipLoops;
		int i = 0;
		do
		{
			if (i >= apublickeyimporter.length)
				break;
			try
			{
				return apublickeyimporter[i].getPublicKey();
			}
			catch (IOException ioexception)
			{
				i++;
			}
		} while (!skipLoops);
		return null;
	}

	private void showSuccess(String s)
	{
		Notification notification = new Notification(context, successTitleKey, successMessageKey, 0);
		notification.show(s);
	}

	private void showError(Throwable throwable)
	{
		Notification notification = new Notification(context, errorTitleKey, errorMessageKey, 0);
		// Falls back to toString when the message is null. A bare NullPointerException therefore
		// shows its class name.
		notification.show((throwable.getMessage() != null) ? throwable.getMessage() : throwable.toString());
	}


	/**
	 * A one-character input is pre-XORed with 0x56, the fifth key of descramble.
	 */
	private static char[] toCharBuffer(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x56;
		}
		return chars;
	}

	// Reverses the XOR obfuscation applied to the string constants.
	private static String descramble(char[] chars) {
		// Keys by index mod 5 are 0x03, 0x54, 0x64, 0x21 and 0x56, applied in place before
		// interning.
		int count = chars.length;
		char[] buffer = chars;
		for (int i = 0; count > i; i++) {
			char ch = buffer[i];
			switch (i % 5) {
				case 0: {
					ch ^= 0x03;
					break;
				}
				case 1: {
					ch ^= 0x54;
					break;
				}
				case 2: {
					ch ^= 0x64;
					break;
				}
				case 3: {
					ch ^= 0x21;
					break;
				}
				default: {
					ch ^= 0x56;
				}
			}
			buffer[i] = ch;
		}
		return new String(buffer).intern();
	}
}
