/*
 * Defines a workflow action that connects to a remote server through the FTPS connection from the
 * inherited createFtps, creates one directory there and records a result message. The directory
 * name must be set through setRemoteDirectory before execute runs. The setter passes the name
 * through Assert.isValidString before storing it. The description, the two result-message
 * fragments and every property label are built once, at class load, by passing a string constant
 * through prepare and then decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

/**
 * Creates a remote directory via the FTPS service
 */
public class FtpsCreateDirectoryAction extends AbstractFtpsAction
{
    private static final String DESCRIPTION = decode(prepare(""));

    /**
     * Holds the two fragments that execute puts before and after the directory name in the result
     * message.
     */
    private static final String[] lookupStrings = new String[2];

    static
    {
        lookupStrings[0] = decode(prepare(""));
        lookupStrings[1] = decode(prepare(""));
    }

    private String remoteDirectory;

    /**
     * Returned as this same array by getPropertyDescriptors, so callers share one instance and its
     * order is the order they see; it ends with the inherited LOG_ACTION_DESCRIPTOR.
     */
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
        true, new ChoiceField(new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
        })),
        new PropertyDescriptor(decode(prepare("")),
        true),
        LOG_ACTION_DESCRIPTOR
    };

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
    protected void execute() throws Exception
    {
        Connection2 connection = createFtps();

        // connect sits inside the try so the finally block disconnects and closes the debug stream
        // even when connect or createDirectory throws.
        try
        {
            connection.connect();
            connection.createDirectory(remoteDirectory);
            // Set only after createDirectory returns, so a failed creation leaves resultMessage
            // unchanged and the exception propagates to the caller.
            resultMessage = lookupStrings[0] + remoteDirectory
                + lookupStrings[1];
        }
        finally
        {
            connection.disconnect();
            IOTools.close(connection.getDebugStream());
        }
    }

    // First step of decoding an encoded string constant.
    private static char[] prepare(String s)
    {
        char[] cs = s.toCharArray();
        // Only a one-character input is changed, its single char XORed with 0x79; decode then XORs
        // that char again with the position 0 key, 86.
        if (cs.length == 1)
        {
            cs[0] ^= 0x79;
        }
        return cs;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decode(char[] cs)
    {
        // Each position i is XORed with one of five keys chosen by i % 5, so the keys repeat every
        // five chars; position 7, for example, gives 7 % 5 = 2 and uses 121. The result is
        // interned, so equal decoded strings share one instance.
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 121;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
