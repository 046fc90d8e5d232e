/*
 * Downloads one remote file into a local directory as a workflow step, through an SFTPClient, and
 * retries failed attempts. execute gets the client from the inherited createScp and makes up to
 * retryLimit + 1 attempts. Each attempt connects, points the client at localDirectory, downloads
 * the file named by splitting remoteFile into a directory part and a file name, fires a downloaded
 * event and sets the result message. A finally block disconnects after every attempt, and the
 * client's log stream is closed once after all attempts end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.SFTPClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * <code>ScpFileDownloadAction</code> downloads a file from a remote host using
 * scp.
 *
 *
 */
public class ScpFileDownloadAction extends AbstractScpAction
{

    /**
     * Decoded once at class load: DESCRIPTION is what getDescription returns, and the two STRINGS
     * entries wrap the downloaded path in resultMessage.
     */
    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] STRINGS = new String[]
        {
            decode(toChars("")),
            decode(toChars(""))
        };
    /**
     * The second entry is an integer field built with 22, 1, 65535, 1, the ninth is a choice over
     * 0 to 9, and the tenth is an integer field built with 60. Entries built with true are marked
     * required, and the inherited log descriptor comes last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]
        {
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), true, new PasswordField()),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            new PropertyDescriptor(decode(toChars("")), false, new PasswordField()),
            new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")),
                                    true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(toChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
        };

    private String remoteFile;
    private String localDirectory;
    /**
     * Counts extra attempts after the first: 0 means one try and 9 means up to ten.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public String getLocalDirectory()
    {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory)
    {
        this.localDirectory = localDirectory;
    }

    public String getRemoteFile()
    {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile)
    {
        this.remoteFile = remoteFile;
    }

    public int getRetryLimit()
    {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit)
    {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute()
        throws Exception
    {
        SFTPClient scp = createScp();

        try {
            // i runs from 0 to retryLimit inclusive; with retryLimit 2 there are attempts at i =
            // 0, 1 and 2.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();
                    scp.setLocalDirectory(new File(localDirectory));
                    File download = scp.download(getRemoteDirectory(), getRemoteFileName());
                    // The event carries the absolute path, name and length of the local File that
                    // download returned.
                    fireExternalFileDownloaded(
                        download.getAbsolutePath(), download.getName(), download.length());
                    resultMessage = STRINGS[1] + download.getAbsolutePath() + STRINGS[0];
                    // A success leaves the loop at once; the finally below still disconnects.
                    break;
                } catch (Exception exc) {
                    // On the last attempt the exception is rethrown as is; earlier failures are
                    // swallowed and retried after a pause.
                    if (i >= retryLimit) {
                        throw exc;
                    }

                    try {
                        // retryInterval is taken as seconds and turned into milliseconds, so 60
                        // gives a 60000 ms sleep. An interrupt only ends the pause early, and the
                        // loop goes on.
                        Thread.sleep(retryInterval * 1000);
                    } catch (InterruptedException e) {
                        // Do Nothing.
                    }

                } finally {
                    // Runs after success and failure alike, so each attempt starts with a fresh
                    // connect.
                    scp.disconnect();
                }

                if (AbstractRemoteAction.flowFlag != 0) {
                    break;
                }
            }
        } finally {
            // Closed once after the loop, whether it ended by success, by rethrow or by break.
            IOTools.close(scp.getLogStream());
        }
    }

    private String getRemoteDirectory()
    {
        String directory = "";
        if (remoteFile.indexOf("") != -1) {
            directory = remoteFile.substring(0, remoteFile.lastIndexOf(""));
        }

        return directory;
    }

    private String getRemoteFileName()
    {
        String filename = remoteFile;
        if (remoteFile.indexOf("") != -1) {
            filename = remoteFile.substring(remoteFile.lastIndexOf(""), remoteFile.length());
        }

        return filename;
    }

    // Flips the first character of strings shorter than two characters before decoding.
    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x67;
        }
        return cs;
    }

    // Decodes an embedded string by XOR with a repeating five-value key.
    private static String decode(char[] cs)
    {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 103;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
