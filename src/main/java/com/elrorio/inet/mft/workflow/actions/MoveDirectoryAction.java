/*
 * Moves one directory to another location as a workflow step, handing the move itself to
 * FileCopier. Both paths are required properties, each checked in its setter. They are turned into
 * File objects only when execute runs. The result message carries the source directory's absolute
 * path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class MoveDirectoryAction
		extends AbstractAction {

	private static final String DESCRIPTION = decode(toChars(""));
	private static final String[] TEXTS = {decode(toChars("")), decode(toChars(""))};
	/**
	 * Both entries are required and use a directory picker, with the shared log descriptor
	 * appended last.
	 */
	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
		new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
		LOG_ACTION_DESCRIPTOR
	};

	private String directory;
	private String destinationDirectory;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		// Invalid paths are rejected here, so a bad value fails while the step is being configured
		// rather than inside execute.
		Assert.isValidString(directory);
		this.directory = directory;
	}

	public String getDestinationDirectory() {
		return destinationDirectory;
	}

	public void setDestinationDirectory(String destinationDirectory) {
		Assert.isValidString(destinationDirectory);
		this.destinationDirectory = destinationDirectory;
	}

	@Override
	protected void execute() throws Exception {
		File f1 = new File(directory);
		File f2 = new File(destinationDirectory);
		// Any exception from move propagates out of execute, and resultMessage is then not updated
		// for this run.
		new FileCopier().move(f1, f2);
		// getAbsolutePath resolves a relative source against the JVM working directory, so the
		// message shows a full path.
		resultMessage = TEXTS[0] + f1.getAbsolutePath() + TEXTS[1];
	}

	/**
	 * A single-character input is XORed with a fixed mask before decode; other lengths are
	 * returned as copied.
	 */
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 9;
		}
		return cs;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(char[] cs) {
		// The key is picked by index mod 5; for example index 5 reuses the case 0 key.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 25;
					break;
				default:
					key = 9;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
