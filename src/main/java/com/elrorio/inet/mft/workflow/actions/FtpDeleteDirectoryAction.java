/*
 * Connects to an FTP server through createFtp and removes a remote directory. With recursive set,
 * which is the default, the client's deleteDir does all the work. Otherwise execute changes into
 * the directory and checks its listing with hasContent. Depending on that check, it either hands
 * off to deleteDirectoryContents or returns to the starting directory and deletes directly. The
 * finally block disconnects the client and closes its debug stream whether deletion returns or
 * throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {
	private static final String DESCRIPTION = decode(toChars(""));

    private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor(decode(toChars("")), true),
		new PropertyDescriptor(decode(toChars("")), true, new IntegerField(21, 1, 65535, 1)),
		new PropertyDescriptor(decode(toChars("")), true),
		new PropertyDescriptor(decode(toChars("")), true, new PasswordField()),
		new PropertyDescriptor(decode(toChars("")), true, new BooleanField(true)),
		new PropertyDescriptor(decode(toChars("")), true),
		new PropertyDescriptor(decode(toChars("")), true, new BooleanField(true)),
		new PropertyDescriptor(decode(toChars("")), false, new FileField()),
		LOG_ACTION_DESCRIPTOR,
	};

	private String remoteDirectory;
    /**
     * Defaults to true, so the client's recursive deleteDir is used unless a setter turns it off.
     */
    private boolean recursive = true;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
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

            if( recursive ) {
			    client.deleteDir(remoteDirectory, recursive);
            } else {
                // The starting directory is saved so the client can change back to it before
                // deleteDir runs with remoteDirectory exactly as given.
                String dir = client.getDir();
                client.changeDirectory( remoteDirectory );
                // When hasContent is false for this listing, deleteDirectoryContents works from
                // inside the directory. Otherwise the client returns to dir and asks deleteDir to
                // remove remoteDirectory with recursive false.
                if( !hasContent( client.getDirListing() ) ) {
                    deleteDirectoryContents(client, dir);
                } else {
                    client.changeDirectory( dir );
                    client.deleteDir(remoteDirectory, recursive);
                }
            }

			// Built only after whichever deletion path ran has returned without throwing.
			resultMessage = strings[0] + remoteDirectory + strings[1];
		} finally {
			client.disconnect();
			IOTools.close(client.getDebugStream());
		}
	}

    /**
     * Deletes every non-directory entry in the current listing, then lists again. The target is
     * removed only when hasContent is true for that fresh listing, in which case the client first
     * changes back to dir. If hasContent is false, the client stays inside remoteDirectory and no
     * deleteDir call is made.
     */
    private void deleteDirectoryContents(FtpClient ftpClient, String dir) throws Exception {
        Enumeration entries = ftpClient.getDirListing();
        while( entries.hasMoreElements() ){
            FileEntry2 fileEntry = (FileEntry2)entries.nextElement();
            // Subdirectories are skipped, and deleteFile gets the bare filename, resolved against
            // the current remote directory.
            if( !fileEntry.isDirectory() )
                ftpClient.deleteFile( fileEntry.getFilename() );
        }
        // return to the previous directory and remove the target directory
        if( hasContent( ftpClient.getDirListing() ) ){
            ftpClient.changeDirectory( dir );
            // Only reached from the non-recursive branch, so recursive is false here.
            ftpClient.deleteDir(remoteDirectory, recursive);
        }
    }

	/**
	 * Returns the characters, XORing a lone character with a fixed constant.
	 */
	private static char[] toChars( String s ) { char[] chars = s.toCharArray(); if( chars.length == 1 ) chars[0] ^= 'J'; return chars; }
	/**
	 * XORs each character with a repeating five-character key and interns the resulting string.
	 */
	private static String decode( char[] chars ) { for( int i=-1,length=chars.length ; ++i < length; ) chars[i] ^= ">\u0016\u001a*J".charAt(i%5); return new String(chars).intern(); }

    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
    };
}
