/*
 * Defines a workflow action that downloads a remote directory tree over FTPS into a local
 * directory. execute first points the connection at localDirectory. It then tries to connect up to
 * retryLimit + 1 times, sleeping the inherited retryInterval seconds between failed attempts.
 * Finally it passes the remote path, both retry settings and the checksum flag to
 * downloadDirectory. The connect loop has its own cleanup on final failure; the download step
 * disconnects and closes the debug stream in a finally block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Downloads a directory via the FTPS service
 */
public class FtpsDirDownloadAction extends AbstractFtpsAction
{
    private static final String DESCRIPTION = decode(prepare(""));

	private static final String[] lookupStrings = new String[2];

    static
    {
        lookupStrings[0] = decode(prepare(""));
        lookupStrings[1] = decode(prepare(""));
    }

    private String remoteDirectory;
    private String localDirectory;
    private boolean performChecksum;
    /**
     * Number of connect retries after the first attempt, so zero means one attempt; the same value
     * is passed on to downloadDirectory.
     */
    private int retryLimit;

    private static final PropertyDescriptor[] DESCRIPTORS = new
        PropertyDescriptor[]
    {
        new PropertyDescriptor(decode(prepare("")),
        true),
        new PropertyDescriptor(decode(prepare("")),
        true, new IntegerField(21, 1, 0xFFFF, 1)),
        new PropertyDescriptor(decode(prepare("")),
        true),
        new PropertyDescriptor(decode(prepare("")),
        true, new PasswordField()),
        new PropertyDescriptor(decode(prepare("")),
         true, new BooleanField(true)),
        new PropertyDescriptor(decode(prepare("")),
        true, new DirectoryField()),
        new PropertyDescriptor(decode(prepare("")),
            true),
        new PropertyDescriptor(decode(prepare("")),
            true, new ChoiceField(new String[] {
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare(""))
            })),
        new PropertyDescriptor(decode(prepare("")),
            false, new ChoiceField(new String[] {
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare(""))})),
        new PropertyDescriptor(decode(prepare("")),
        true, new BooleanField(false)),
        new PropertyDescriptor(decode(prepare("")),
        true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(decode(prepare("")),
        true, new IntegerField(60)),
        new PropertyDescriptor(decode(prepare("")),
        false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory)
    {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory()
    {
        return localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum)
    {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum()
    {
        return performChecksum;
    }

    public void setRemoteDirectory(String remoteDirectory)
    {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory()
    {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit)
    {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit()
    {
        return retryLimit;
    }

    @Override
    protected void execute() throws Exception
    {
        Connection2 connection = createFtps();

        // Set before any connection attempt. localDirectory must not be null here, since the File
        // constructor throws NullPointerException for a null path.
        connection.setLocalDir(new File(localDirectory));

        // Runs at most retryLimit + 1 passes; for retryLimit 2, attempts use i = 0, 1 and 2, and
        // only a failure at i = 2 is rethrown.
        for (int i = 0; i <= retryLimit; i++)
        {
            try
            {
                connection.connect();
                break;
            }
            catch (Exception e)
            {
                // On the last attempt the connection is disconnected before rethrowing, because
                // the later try/finally is never reached from this path.
                if (i >= retryLimit)
                {
                    connection.disconnect();
                    throw e;
                }
                // retryInterval counts seconds and is turned into milliseconds by int
                // multiplication; an interval of 60 sleeps 60000 ms.
                Thread.sleep(retryInterval*1000);
            }
			// A nonzero flowFlag ends the loop after the first pass, whether or not that pass
			// connected.
			if (AbstractRemoteAction.flowFlag != 0) {
				break;
			}
        }

        try
        {
            // Retry count and interval are passed on, so the download uses the same retry settings
            // as the connect loop above.
            connection.downloadDirectory(remoteDirectory, retryLimit,
                retryInterval, performChecksum);
            resultMessage = lookupStrings[1] + remoteDirectory +
                lookupStrings[0];
        }
        finally
        {
            // Runs whether the download succeeds or throws, so the session and debug stream are
            // released either way.
            connection.disconnect();
            IOTools.close(connection.getDebugStream());
        }
    }

    // First step of decoding an encoded string constant.
    private static char[] prepare(String s)
    {
        char[] cs = s.toCharArray();
        // Only a one-character input is changed, its char XORed with 0x5f before decode applies
        // the position 0 key, 63.
        if (cs.length == 1)
        {
            cs[0] ^= 0x5f;
        }
        return cs;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decode(char[] cs)
    {
        // The key is chosen by i % 5 and repeats every five chars; position 7 gives 7 % 5 = 2 and
        // uses 92. The decoded string is interned.
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 95;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
