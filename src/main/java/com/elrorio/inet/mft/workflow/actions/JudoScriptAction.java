/*
 * Runs user-supplied JudoScript text as a workflow step. The script is written to a temporary
 * file, and JudoEngine runs that file by its absolute path. The file is deleted whether or not the
 * script succeeds. The only required property is a memo field holding the script.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JudoScriptAction extends AbstractAction {

	private static final String DESCRIPTION = decode(toChars(""));
	private static final String[] TEXTS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor(decode(toChars("")), true, new MemoField()),
		LOG_ACTION_DESCRIPTOR
	};
	
	private String script;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		// Blank script text is refused when it is set rather than when the step runs.
		Assert.isValidString(script);
		this.script = script;
	}

	@Override
	public void execute() throws Exception {
		File f = createScriptFile();
		try {
			// The two null arguments go straight to runScript. resultMessage is set only if the
			// script returns without throwing.
			new JudoEngine().runScript(f.getAbsolutePath(), null, null);
			resultMessage = TEXTS[0];
		} finally {
			// Deleting in finally removes the temp file even when the script throws.
			f.delete();
		}
	}

	private File createScriptFile() throws IOException {
		// The temp file's prefix and suffix come from the decoded texts, and createTempFile places
		// it in the JVM's default temp directory.
		File f = File.createTempFile(TEXTS[1], TEXTS[2]);
		try {
			FileOutputStream os = new FileOutputStream(f);
			// getBytes uses the platform default charset, so how non-ASCII script text is written
			// depends on the host.
			os.write(script.getBytes());
			os.close();
			return f;
		} catch (IOException e) {
			f.delete();
			throw e;
		}
	}

	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x63;
		}
		return cs;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(char[] cs) {
		// Characters are XORed with one of five keys picked by index mod 5, and the result is
		// interned.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 99;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
