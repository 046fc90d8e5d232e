/*
 * Makes sure a directory exists on a remote host, using SFTP, as a single workflow step. execute
 * gets a client from the inherited createSftp, connects, asks the client to change into or create
 * remoteDirectory, and sets a result message. Disconnecting and closing the log stream run in a
 * finally block whether or not the call succeeds. There is no retry loop, so any failure
 * propagates on the first attempt.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

/**
 * <code>SftpCreateDirectoryAction</code> creates a remote directory using
 * sftp.
 * 
 * 
 */
public class SftpCreateDirectoryAction extends AbstractSshAction
{

    /**
     * Decoded once at class load: DESCRIPTION is what getDescription returns, and the two STRINGS
     * entries wrap remoteDirectory in resultMessage.
     */
    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] STRINGS = new String[]
            {
                    decode(toChars("")),
                    decode(toChars(""))
            };
    /**
     * Eight entries, the last being the inherited log descriptor. The fourth entry, a password
     * field, is built with false here, while the scp actions build the same position with true.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]
            {
                    new PropertyDescriptor(decode(toChars("")), true),
                    new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)),
                    new PropertyDescriptor(decode(toChars("")), true),
                    new PropertyDescriptor(decode(toChars("")), false, new PasswordField()),
                    new PropertyDescriptor(decode(toChars("")), false, new FileField()),
                    new PropertyDescriptor(decode(toChars("")), false,
                            new PasswordField()),
                    new PropertyDescriptor(decode(toChars("")), true),
                    LOG_ACTION_DESCRIPTOR
            };

    /**
     * Stays null until setRemoteDirectory is called, and that setter checks the value before
     * storing it.
     */
    private String remoteDirectory;

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getRemoteDirectory()
    {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory)
    {
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute()
        throws Exception
    {
        RemoteFileClient client = createSftp();
        try {
            client.connect();
            // One call both moves into the directory and creates it when needed, so running the
            // step on an existing directory is expected to succeed.
            client.changeOrCreateDirectory(remoteDirectory);
            resultMessage = STRINGS[0] + remoteDirectory + STRINGS[1];
        } finally {
            // Runs even when connect failed, and the log stream is closed after the disconnect.
            client.disconnect();
            IOTools.close(client.getLogStream());
        }
    }

    // Flips the first character of strings shorter than two characters before decoding.
    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x75;
        }
        return cs;
    }

    // Decodes an embedded string by XOR with a repeating five-value key.
    private static String decode(char[] cs)
    {
        // Position i uses key number i % 5; index 11 gives 11 % 5 = 1, which selects the second
        // key.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 117;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
