/*
 * Uploads one local file to a remote directory as a workflow step, through an SFTPClient, and
 * retries failed attempts. execute gets the client from the inherited createScp and makes up to
 * retryLimit + 1 attempts. Each attempt connects, points the client at the local file's parent
 * directory, uploads the file by its bare name, fires an uploaded event and sets the result
 * message. A finally block disconnects after every attempt, and the log stream is closed once
 * after all attempts end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.SFTPClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * <code>ScpFileUploadAction</code> uploads a file to a remote host using
 * scp.
 *
 *
 */
public class ScpFileUploadAction extends AbstractScpAction
{

    /**
     * Decoded once at class load: DESCRIPTION is what getDescription returns, and the two STRINGS
     * entries wrap localFile in resultMessage.
     */
    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] STRINGS = new String[]
        {
            decode(toChars("")),
            decode(toChars(""))
        };
    /**
     * Same layout as the download action, except that the seventh entry uses a file field where
     * the download action uses a directory field.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]
        {
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), true, new PasswordField()),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            new PropertyDescriptor(decode(toChars("")), false, new PasswordField()),
            new PropertyDescriptor(decode(toChars("")), true, new FileField()),
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")),
                                   true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(toChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
        };

    private String localFile;
    private String remoteDirectory;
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

    public String getLocalFile()
    {
        return localFile;
    }

    public void setLocalFile(String localFile)
    {
        this.localFile = localFile;
    }

    public String getRemoteDirectory()
    {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory)
    {
        this.remoteDirectory = remoteDirectory;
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
            // i runs from 0 to retryLimit inclusive, so retryLimit 3 gives at most four attempts.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();
                    File file = new File(localFile);
                    // The client is given the parent directory and then only the bare name, so
                    // upload finds the file relative to that directory. For a localFile with no
                    // parent part, getParentFile returns null.
                    scp.setLocalDirectory(file.getParentFile());
                    scp.upload(remoteDirectory, file.getName());
                    // The event is built from the local file, because the result of upload is not
                    // used.
                    fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
                    resultMessage = STRINGS[1] + localFile + STRINGS[0];
                    break;
                } catch (Exception exc) {
                    // The last failure is rethrown as is; earlier ones lead to a pause and another
                    // attempt.
                    if (i >= retryLimit) {
                        throw exc;
                    }

                    try {
                        // Seconds are turned into milliseconds: a retryInterval of 5 sleeps 5000
                        // ms. An interrupt only shortens the pause.
                        Thread.sleep(retryInterval * 1000);
                    } catch (InterruptedException e) {
                        // Do Nothing.
                    }

                } finally {
                    // Runs on every attempt, whether it succeeded or failed, so the next attempt
                    // connects again.
                    scp.disconnect();
                }

                if (AbstractRemoteAction.flowFlag != 0) {
                    break;
                }
            }
        } finally {
            // Closed once, after the loop ends in any way, including when the last failure is
            // rethrown.
            IOTools.close(scp.getLogStream());
        }
    }

    // Flips the first character of strings shorter than two characters before decoding.
    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x16;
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
                    key = 16;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 22;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
