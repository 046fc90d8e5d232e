/*
 * Runs a user-supplied multi-line script through ConfigTool after rewriting its lines. Lines that
 * do not start with either of two prefixes from the strings table get their backslashes turned
 * into forward slashes. The lines are then rejoined with the separator read from the system
 * property named by strings[2]. The script must be stored through setScript before execute runs,
 * and execute sets resultMessage only once parsing has returned.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.config.ConfigTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction extends AbstractAction {
	private static final String DESCRIPTION = decode(toChars(""));
	private static final PropertyDescriptor[] DESCRIPTORS = {
	    new PropertyDescriptor(decode(toChars("")), true, new MemoField()),
		LOG_ACTION_DESCRIPTOR,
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
        Assert.isValidString(script);
		this.script = script;
	}

	@Override
	protected void execute() throws Exception {
    	ConfigTool configTool = new ConfigTool();
		// nicefyPaths runs first so ConfigTool only ever sees the rewritten text; getBytes()
		// encodes it with the platform default charset.
		configTool.parse(nicefyPaths(script).getBytes());
          
        // Reached only if parse returns normally; an exception from parse leaves resultMessage
        // untouched.
        resultMessage = strings[3];
	}

    private static String nicefyPaths(String fromScript) throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        String localSeparator = System.getProperty(strings[2]);
        BufferedReader reader = new BufferedReader(new StringReader(fromScript));
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines starting with strings[0] or strings[1] keep their backslashes; any other line,
            // e.g. a\b\c, becomes a/b/c.
            if (!line.startsWith(strings[0]) && !line.startsWith(strings[1])) {
                line = line.replace('\\', '/');
            }
            // The separator follows every line, including the last, so the result always ends with
            // one; readLine has already dropped the original \n, \r or \r\n terminators.
            stringBuffer.append(line).append(localSeparator);
        }
        return stringBuffer.toString();
    }
    
    /**
     * Returns the string's characters, XORing the single character of a one-character string with
     * a fixed constant.
     */
    private static char[] toChars( String s ) { char[] chars = s.toCharArray(); if( chars.length == 1 ) chars[0] ^= 'R'; return chars; }
	/**
	 * XORs each character in place with a repeating five-character key and returns the interned
	 * result.
	 */
	private static String decode( char[] chars ) { for( int i=-1,length=chars.length ; ++i < length; ) chars[i] ^= "\u001eH;bR".charAt(i%5); return new String(chars).intern(); }
	

	/**
	 * Indices 0 and 1 are the line prefixes, 2 is the system property key and 3 is the result
	 * message.
	 */
	private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
        };
}
