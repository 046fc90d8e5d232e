/*
 * Renames one file inside a remote FTPS directory in a single attempt, with no retries. The three
 * target names are set through setters that validate each value with Assert.isValidString before
 * storing it. execute connects, changes into the directory, renames, and records a result message
 * naming the file and directory. The connection is disconnected and its debug stream closed
 * whether the rename succeeds or throws.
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

public class FtpsRenameFileAction extends AbstractFtpsAction
{
    private static final String DESCRIPTION =
        unscramble(scramble(""));

    // result message parts
    private static final String[] STRINGS = new String[] {
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * Editable properties in listed order, some with a field type for input, ending with the
     * inherited log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[] {
                unscramble(scramble("")),
                unscramble(scramble("")),
                unscramble(scramble("")),
            })),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            LOG_ACTION_DESCRIPTOR
    };

    private String remoteDirectory;
    private String remoteFile;
    private String destinationFile;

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
        // Validated before storing, so an invalid value leaves the previous one in place.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        Assert.isValidString(remoteFile);
        this.remoteFile = remoteFile;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        Connection2 ftps = createFtps();
        try {
            ftps.connect();
            ftps.changeDirectory(remoteDirectory);
            // The rename is relative to the directory entered above, so both names are resolved
            // there unless the server treats them otherwise.
            ftps.renameFile(remoteFile, destinationFile);
            // Set only when the rename returns; on an exception resultMessage keeps its earlier
            // value.
            resultMessage = STRINGS[0] + remoteFile + STRINGS[2] + remoteDirectory + STRINGS[1];
        } finally {
            // Runs after success or failure, so a failed rename still releases the session and
            // closes the debug stream.
            ftps.disconnect();
            IOTools.close(ftps.getDebugStream());
        }
    }

    private static char[]
    scramble(String s) {
        char[] e = s.toCharArray();
        if (e.length == 1) {
            e[0] ^= 99;
        }
        return e;
    }

    // XORs each character with a five-value rotating key
    private static String unscramble(char[
    ] e) {int  m, i; for (    i = 0, m = e  .length;   m >  i;   ++i) {
        // Each character is replaced by its XOR with a key value chosen by its position modulo
        // five.
        char x = e[i];

        // The result is written back into the passed array, then turned into an interned string.
        e[i] = (char)(x ^ (    i %5 == 0 ?27 : i %5 ==  1 ?12 : i %
                5 == 2   ? 55:i % 5  == 3? 56  :    99));
        } return   new String (  e).intern()
                ;
    }
}
