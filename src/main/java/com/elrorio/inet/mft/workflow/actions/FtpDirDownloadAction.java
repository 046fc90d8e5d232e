package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpDirDownloadAction extends AbstractFtpAction {
    private static final String DESCRIPTION = decode(toChars(""));

	private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decode(toChars("")), true),
        new PropertyDescriptor(decode(toChars("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decode(toChars("")), true),
        new PropertyDescriptor(decode(toChars("")), true, new PasswordField()),
        new PropertyDescriptor(decode(toChars("")), true, new BooleanField(true)),
	    new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
		new PropertyDescriptor(decode(toChars("")), true),
		new PropertyDescriptor(decode(toChars("")), false,
            new ChoiceField(new String[] { decode(toChars("")), decode(toChars("")), decode(toChars("")) })),
        new PropertyDescriptor(decode(toChars("")), true, new BooleanField(false)),
		new PropertyDescriptor(decode(toChars("")), true, ChoiceField.createRangeChoice(0, 9)),
		new PropertyDescriptor(decode(toChars("")), true, new IntegerField(60)),
		new PropertyDescriptor(decode(toChars("")), false, new FileField()),
		LOG_ACTION_DESCRIPTOR,
	};


	private String localDirectory;
	private String remoteDirectory;
	private boolean performChecksum;
	private int retryLimit;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
	}

	public String getLocalDirectory() {
		return localDirectory;
	}

	public void setPerformChecksum(boolean performChecksum) {
		this.performChecksum = performChecksum;
	}

	public boolean getPerformChecksum() {
		return performChecksum;
	}

	public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	@Override
	protected void execute() throws Exception {
        FtpClient client = createFtp();
        for(int retryCount = 0; retryCount <= retryLimit; retryCount++) {
            try {
                client.connect();
                break;
            } catch (Exception e) {
                if(retryCount < retryLimit) {
                    Thread.sleep(retryInterval * 1000);
                } else {
                    client.disconnect();
                    throw e;
                }
            }
        }

        try {
        	initTransferMode(client);
            client.setLocalDir(new File(localDirectory));
            client.downloadDir(remoteDirectory, retryLimit, retryInterval, performChecksum);
            resultMessage = strings[0] + remoteDirectory + strings[1];
        } finally {
            client.disconnect();
            IOTools.close(client.getDebugStream());
        }
	}
    
    private static char[] toChars( String s ) { char[] chars = s.toCharArray(); if( chars.length == 1 ) chars[0] ^= 'L'; return chars; }
	private static String decode( char[] chars ) { for( int i=-1,length=chars.length ; ++i < length; ) chars[i] ^= "#r\u000e\u0010L".charAt(i%5); return new String(chars).intern(); }
	

	private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
        };
}
