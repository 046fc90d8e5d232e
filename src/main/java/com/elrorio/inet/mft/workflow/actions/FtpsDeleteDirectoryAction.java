/*
 * Defines a workflow action that removes a remote directory over FTPS. It does this either with
 * one recursive removeDirectory call or by listing the directory, deleting its plain files and
 * then removing it. execute and deleteDirectoryContents share the connection, the remoteDirectory
 * and recursive fields, and the working directory captured before changing into the target. Each
 * method reads the static AbstractRemoteAction.flowFlag once into a local and branches on it. The
 * connection is disconnected and its debug stream closed in a finally block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

/**
 * Deletes a remote directory via the FTPS service
 */
public class FtpsDeleteDirectoryAction extends AbstractFtpsAction
{
    private static final String DESCRIPTION = decode(prepare(""));

    private static final String[] lookupStrings = new String[2];

    static
    {
        lookupStrings[0] = decode(prepare(""));
        lookupStrings[1] = decode(prepare(""));
    }

    private String remoteDirectory;
    /**
     * Defaults to true, so unless setRecursive(false) is called execute begins with a single
     * recursive removeDirectory call.
     */
    private boolean recursive = true;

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
        true, new ChoiceField(new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
        })),
        new PropertyDescriptor(decode(prepare("")),
        true, new BooleanField(true)),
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

    public void setRecursive(boolean recursive)
    {
        this.recursive = recursive;
    }

    public boolean isRecursive()
    {
        return recursive;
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
        // Read once, so every branch below tests the same value for the whole call.
        int flowFlag = AbstractRemoteAction.flowFlag;

        Connection2 connection = createFtps();

        try
        {
            connection.connect();

            // The labelled block lets the recursive path skip the listing and deletion steps and
            // jump straight to setting the result message.
            removal:
            {
                if (recursive)
                {
                    connection.removeDirectory(remoteDirectory, recursive);
                    // With flowFlag zero the recursive call is the whole removal; with it nonzero,
                    // control falls through to the listing path as well.
                    if (flowFlag == 0)
                    {
                        break removal;
                    }
                }

                // Captured before changing into the target, so each later removeDirectory call
                // runs from this starting directory, where remoteDirectory was first resolved.
                String workingDirectory = connection.getCurrentDirectory();
                connection.changeDirectory(remoteDirectory);

                Enumeration filelist = connection.listFiles();

                // When hasContent is false for the listing, the plain files are deleted first;
                // otherwise the code returns to the working directory and removes the directory at
                // once.
                if (!hasContent(filelist))
                {
                    deleteDirectoryContents(connection, workingDirectory);
                    // A nonzero flowFlag adds a removal here, after deleteDirectoryContents, made
                    // again from the working directory.
                    if (flowFlag != 0)
                    {
                        connection.changeDirectory(workingDirectory);
                        connection.removeDirectory(remoteDirectory, recursive);
                    }
                }
                else
                {
                    connection.changeDirectory(workingDirectory);
                    connection.removeDirectory(remoteDirectory, recursive);
                }
            }

            // Fragment 1 comes before the directory name and fragment 0 after it, the reverse of
            // the array order.
            resultMessage = lookupStrings[1] + remoteDirectory +
                lookupStrings[0];
        }
        finally
        {
            connection.disconnect();
            IOTools.close(connection.getDebugStream());
        }
    }

    /**
     * Walks a fresh listing of the current directory, deleting by name each entry that is not a
     * directory; subdirectories are skipped, not descended into. If hasContent is true for a
     * second listing, it steps back to workingDirectory and removes remoteDirectory with the
     * current recursive setting.
     */
    private void deleteDirectoryContents(Connection2 connection,
        String workingDirectory) throws Exception
    {
        int flowFlag = AbstractRemoteAction.flowFlag;

        Enumeration list = connection.listFiles();

        while (list.hasMoreElements())
        {
            FileEntry2 f = (FileEntry2) list.nextElement();

            if (!f.isDirectory())
                connection.deleteFile(f.getName());

            // A nonzero flowFlag ends the loop after the first entry, whether or not that entry
            // was deleted.
            if (flowFlag != 0)
            {
                break;
            }
        }

        // Listing again after the deletions reflects what the server now holds rather than the
        // first listing.
        if (hasContent(connection.listFiles()))
        {
            connection.changeDirectory(workingDirectory);
            connection.removeDirectory(remoteDirectory, recursive);
        }
    }

    // First step of decoding an encoded string constant.
    private static char[] prepare(String s)
    {
        char[] cs = s.toCharArray();
        // Only a one-character input is changed, its char XORed with 0x4d before decode applies
        // the position 0 key, 119.
        if (cs.length == 1)
        {
            cs[0] ^= 0x4d;
        }
        return cs;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decode(char[] cs)
    {
        // Keys cycle every five positions by i % 5; position 7 gives 7 % 5 = 2 and uses 67. The
        // decoded result is interned.
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 77;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
