/*
 * Supplies the move step for the regex-based file action. The parent class calls performAction
 * with the matched files and a destination, and this class moves them together through
 * FileCopier.moveFiles. It then builds a message from their paths.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;

import java.io.File;

public class MoveRegexFileAction
		extends AbstractRegexFileAction {

	private static final String DESCRIPTION = decode(toChars(""));
	private static final String[] TEXTS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	protected void performAction(File[] files, File dest) throws Exception {
		new FileCopier().moveFiles(files, dest);
		// TEXTS[2] is passed to getFilePathes with the files, and TEXTS[0] and TEXTS[1] wrap its
		// result. The message is built only if moveFiles returned without throwing.
		resultMessage = TEXTS[0] + getFilePathes(files, TEXTS[2]) +
				TEXTS[1];
	}

	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x2d;
		}
		return cs;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(char[] cs) {
		// Keys cycle by index mod 5, and the decoded text is interned.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 45;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
