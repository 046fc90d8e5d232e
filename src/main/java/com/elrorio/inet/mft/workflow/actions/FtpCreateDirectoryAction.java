package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpCreateDirectoryAction extends AbstractFtpAction {
	private static final String DESCRIPTION = decode(toChars(""));

	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor(decode(toChars("")), true),
		new PropertyDescriptor(decode(toChars("")), true, new IntegerField(21, 1, 65535, 1)),
		new PropertyDescriptor(decode(toChars("")), true),
	    new PropertyDescriptor(decode(toChars("")), true, new PasswordField()),
		new PropertyDescriptor(decode(toChars("")), true, new BooleanField(true)),
        new PropertyDescriptor(decode(toChars("")), true),
		LOG_ACTION_DESCRIPTOR,
	};

	private String remoteDirectory;

	public String getDescription() {
		return DESCRIPTION;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

    public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRemoteDirectory(String remoteDirectory) {
        Assert.isValidString(remoteDirectory);
		this.remoteDirectory = remoteDirectory;
	}

	@Override
	protected void execute() throws Exception {
        FtpClient client = createFtp();
        try {
            client.connect();
            client.makeDir(remoteDirectory);
            resultMessage = strings[1] + remoteDirectory + strings[0];
        } finally {
            client.disconnect();
            IOTools.close(client.getDebugStream());
        }
	}
	
	private static char[] toChars( String s ) { char[] chars = s.toCharArray(); if( chars.length == 1 ) chars[0] ^= '6'; return chars; }
	private static String decode( char[] chars ) { for( int i=-1,length=chars.length ; ++i < length; ) chars[i] ^= "?\u000f<\b6".charAt(i%5); return new String(chars).intern(); }

    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
    };
}
