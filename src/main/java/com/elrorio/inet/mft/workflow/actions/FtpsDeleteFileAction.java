/*
 * Defines a workflow action that deletes remote files over FTPS. It deletes either the one file
 * named by fileName or, when regularExpression is true, the files that deleteMatching matches
 * against fileName. execute connects and changes into remoteDirectory when that value passes
 * StringTools.isValidString. It then deletes and sets resultMessage from two of the four decoded
 * fragments. Disconnecting and closing the debug stream happen in a finally block, so they run on
 * return and on exceptions alike.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

/**
 * Deletes a remote file via the FTPS service
 */
public class FtpsDeleteFileAction extends AbstractFtpsAction
{
    private static final String DESCRIPTION = decode(prepare(""));

	/**
	 * Fragments 2 and 3 frame the message for a pattern deletion; fragments 1 and 0, in that
	 * order, frame the message for a single file.
	 */
	private static final String[] lookupStrings = new String[4];

	static
	{
		lookupStrings[0] = decode(prepare(""));
		lookupStrings[1] = decode(prepare(""));
		lookupStrings[2] = decode(prepare(""));
		lookupStrings[3] = decode(prepare(""));
    }

    private String fileName;
    private String remoteDirectory;
    /**
     * Defaults to false, so fileName is taken as a plain name unless setRegularExpression(true) is
     * called.
     */
    private boolean regularExpression = false;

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
        true),
        new PropertyDescriptor(decode(prepare("")),
        false),
        new PropertyDescriptor(decode(prepare("")),
        true, new ChoiceField(new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
        })),
        new PropertyDescriptor(decode(prepare("")),
        true, new BooleanField(false)),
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

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return this.fileName;
    }

    public void setRegularExpression(boolean regularExpression)
    {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression()
    {
        return this.regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory)
    {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory()
    {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception
    {
       Connection2 connection = createFtps();

        try
        {
            connection.connect();

            // When isValidString rejects remoteDirectory, no directory change is made and fileName
            // is resolved against the directory the connection starts in.
            if (StringTools.isValidString(remoteDirectory)) {
				connection.changeDirectory(remoteDirectory);
			}

           // With flowFlag zero the method returns after the pattern deletion. With it nonzero it
           // goes on to deleteFile with the same fileName and replaces resultMessage.
           if (regularExpression)
           {
               connection.deleteMatching(fileName);
               resultMessage = lookupStrings[2] + fileName +
                   lookupStrings[3];
               if (AbstractRemoteAction.flowFlag == 0) {
                   // Returning from inside the try still runs the finally block, so the connection
                   // is disconnected here too.
                   return;
               }
           }

           // Reached for plain names, and also after a pattern deletion when flowFlag is nonzero;
           // an exception here leaves any earlier resultMessage in place.
           connection.deleteFile(fileName);
           resultMessage = lookupStrings[1] + fileName + lookupStrings[0];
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
        // Only a one-character input is changed, its char XORed with 0x6a before decode applies
        // the position 0 key, 7.
        if (cs.length == 1)
        {
            cs[0] ^= 0x6a;
        }
        return cs;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decode(char[] cs)
    {
        // The key comes from i % 5, so it repeats every five chars; position 7 gives 7 % 5 = 2 and
        // uses 41. The result is interned.
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 106;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
