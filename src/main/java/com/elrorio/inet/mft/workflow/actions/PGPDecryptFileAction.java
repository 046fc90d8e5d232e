/*
 * Decrypts one PGP file as a workflow step, with an optional signature-verification key. execute
 * first works out the output path with createDestinationFile. It then fetches the secret and
 * public rings through the inherited alias lookups and builds a decrypter from FACTORY with the
 * shared password. The decrypter writes the plaintext, and the source may then be deleted. Only
 * the source file is a required property; a blank key alias reaches the factory as null.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction
		extends PGPAction {

	private static final String DESCRIPTION = decode(toChars(""));

	private static final String[] TEXTS = {decode(toChars("")), decode(toChars(""))};

	/**
	 * The order is: source file, destination path, decryption key alias, verification key alias,
	 * delete flag, then the shared log descriptor.
	 */
	private static final PropertyDescriptor[] DESCRIPTORS = {
			new PropertyDescriptor(decode(toChars("")), true, new FileField()),
			new PropertyDescriptor(decode(toChars("")), false, new PathField()),
			new PropertyDescriptor(decode(toChars("")), false,
					new ChoiceField(true)),
			new PropertyDescriptor(decode(toChars("")), false,
					new ChoiceField(true)),
			new PropertyDescriptor(decode(toChars("")), false, new BooleanField(false)),
			LOG_ACTION_DESCRIPTOR
	};

	/**
	 * These are suffixes that adjustExtension strips, tried in array order. ADDED_EXTENSION is
	 * appended instead when none of them matches.
	 */
	private static final String[] EXTENSIONS = {decode(toChars("")), decode(toChars(""))};
	private static final String ADDED_EXTENSION = decode(toChars(""));

	private String file;
	private String destination;
	private String privateDecryptionKey;
	private String verificationKey;
	private boolean deleteSource;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public String getFile() {
		return file;
	}

	/**
	 * These setters accept any value without validation, so an unusable source path shows up only
	 * when execute runs.
	 */
	public void setFile(String file) {
		this.file = file;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getPrivateDecryptionKey() {
		return privateDecryptionKey;
	}

	public void setPrivateDecryptionKey(String privateDecryptionKey) {
		this.privateDecryptionKey = privateDecryptionKey;
	}

	public String getVerificationKey() {
		return verificationKey;
	}

	public void setVerificationKey(String verificationKey) {
		this.verificationKey = verificationKey;
	}

	public boolean getDeleteSource() {
		return deleteSource;
	}

	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}

	@Override
	protected void execute() throws Exception {
		File sourceFile = new File(file);
		File destinationFile = createDestinationFile(sourceFile, destination);
		// Either alias may be blank, in which case its lookup returns null and that null is passed
		// on to createDecrypter.
		PGPSecretKeyRing decryptionKeys = findDecryptionKeys(privateDecryptionKey);
		PGPPublicKeyRing publicKeys = findVerificationKeys(verificationKey);
		FACTORY.createDecrypter(decryptionKeys, PASSWORD, publicKeys)
				.decrypt(sourceFile, destinationFile);
		// The source is deleted only after decrypt has returned normally, and the result of delete
		// is not checked.
		if (deleteSource) {
			sourceFile.delete();
		}
		// TEXTS[1] comes first and TEXTS[0] separates the source path from the destination path.
		resultMessage = TEXTS[1] + sourceFile.getAbsolutePath() +
				TEXTS[0] + destinationFile.getAbsolutePath();
	}

	private File createDestinationFile(File file, String destination) {
		// With no destination, the output goes beside the source: /data/in/x.dat becomes /data/in/
		// plus adjustExtension("x.dat"). An existing directory receives a file named the same way.
		// Any other path, whether or not it exists, is used as the exact output file.
		if (!StringTools.isValidString(destination)) {
			return new File(file.getParent(), adjustExtension(file.getName()));
		} else {
			File res = new File(destination);
			return res.isDirectory() ?
					new File(res, adjustExtension(file.getName())) : res;
		}
	}

	private String adjustExtension(String s) {
		int flag = AbstractRemoteAction.controlFlag;
		for (int i = 0; i < EXTENSIONS.length; i++) {
			String ext = EXTENSIONS[i];
			// The first listed suffix that matches is removed, so for a suffix of n characters the
			// last n characters of the name are cut.
			if (s.endsWith(ext)) {
				return s.substring(0, s.length() - ext.length());
			}
			if (flag != 0) {
				break;
			}
		}
		// A name with none of the listed suffixes keeps its full text and gains ADDED_EXTENSION at
		// the end.
		return s + ADDED_EXTENSION;
	}

	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x65;
		}
		return cs;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(char[] cs) {
		// Five keys cycle by index mod 5, and the decoded result is interned.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 102;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 101;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
