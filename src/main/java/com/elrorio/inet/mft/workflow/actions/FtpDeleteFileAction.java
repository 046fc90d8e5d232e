/*
 * Deletes one named file, or with regularExpression set the files matching a pattern, on an FTP
 * server. Before deleting, it changes into remoteDirectory when one is given. The connection comes
 * from createFtp and is closed in finally together with its debug stream. resultMessage takes its
 * wording from the strings table according to the path that finished.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpDeleteFileAction extends AbstractFtpAction {
	private static final String DESCRIPTION = decode(toChars(""));

	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor(decode(toChars("")), true),
		new PropertyDescriptor(decode(toChars("")), true, new IntegerField(21, 1, 65535, 1)),
		new PropertyDescriptor(decode(toChars("")), true),
	    new PropertyDescriptor(decode(toChars("")), true, new PasswordField()),
		new PropertyDescriptor(decode(toChars("")), true, new BooleanField(true)),
		new PropertyDescriptor(decode(toChars("")), true),
		new PropertyDescriptor(decode(toChars("")), false),
		new PropertyDescriptor(decode(toChars("")), true, new BooleanField(false)),
		new PropertyDescriptor(decode(toChars("")), false, new FileField()),
		LOG_ACTION_DESCRIPTOR,
	};

	private String remoteDirectory;
	private String fileName;
	/**
	 * Defaults to false, so fileName is used as a literal name unless this is set.
	 */
	private boolean regularExpression;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

    public void setFileName(String fileName) {
        this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setRegularExpression(boolean regularExpression) {
		this.regularExpression = regularExpression;
	}

	public boolean isRegularExpression() {
		return regularExpression;
	}

	public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	@Override
	protected void execute() throws Exception {
		FtpClient client = createFtp();
        try {
        	client.connect();
        	// Only when StringTools accepts remoteDirectory does the client change into it.
        	// Otherwise names are resolved in the directory the connection starts in.
        	if (StringTools.isValidString(remoteDirectory)) {
        		client.changeDirectory(remoteDirectory);
			}
        	if (regularExpression) {
				// In this mode fileName holds the pattern rather than a single name.
				client.deleteMatchingFiles(fileName);
				resultMessage = strings[2] + fileName + strings[1];
				// Returns only when AbstractRemoteAction.flowFlag is 0. With any other value, e.g.
				// 1, execution falls through to deleteFile(fileName) as well, and its message
				// replaces the one just set.
				if(AbstractRemoteAction.flowFlag == 0) return;
        	}
            client.deleteFile(fileName);
            // Uses strings[3] and strings[0], the pair for a single-file delete.
            resultMessage = strings[3] + fileName + strings[0];
        } finally {
            client.disconnect();
            IOTools.close(client.getDebugStream());
        }
	}
	
	/**
	 * Returns the characters, XORing a one-character string's character with 20.
	 */
	private static char[] toChars( String s ) { char[] chars = s.toCharArray(); if( chars.length == 1 ) chars[0] ^= 20; return chars; }
	/**
	 * XORs each character with a repeating five-character key and returns the interned string.
	 */
	private static String decode( char[] chars ) { for( int i=-1,length=chars.length ; ++i < length; ) chars[i] ^= "9{[d\u0014".charAt(i%5); return new String(chars).intern(); }

    /**
     * Indices 2 and 1 frame the pattern message; 3 and 0 frame the single-file message.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };
	

}
