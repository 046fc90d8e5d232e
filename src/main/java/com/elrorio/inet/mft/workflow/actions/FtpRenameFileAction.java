/*
 * Renames one file inside a given remote directory on an FTP server. execute connects, changes to
 * remoteDirectory, renames remoteFile to destinationFile and builds a result message naming the
 * old file and the directory. Each of the three setters passes its value to Assert.isValidString
 * before storing it. The finally block disconnects and closes the debug stream whether or not the
 * rename succeeds. There is no retry: an exception from connect, changeDirectory or renameFile
 * leaves execute directly.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

/**
 * This action allows to rename files on a Ftp server.
 */
public class FtpRenameFileAction extends AbstractFtpAction {
    
    private static final String DESCRIPTION =
            unscramble(scramble(""));
    private String remoteDirectory;
    private String remoteFile;
    private String destinationFile;
    /**
     * Message pieces: the result reads strings[1], the old name, strings[2], the directory, then
     * strings[0].
     */
    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };
    /**
     * Labels with typed fields and defaults, all marked required, ending with the shared logging
     * descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            LOG_ACTION_DESCRIPTOR
    };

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
        // The check runs before assignment, so if it throws, the field keeps its previous value.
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
        FtpClient ftp = createFtp();
        try {
            ftp.connect();
            ftp.changeDirectory(remoteDirectory);
            // Plain names are resolved by the server against the working directory set just above,
            // so changeDirectory must come first.
            ftp.renameFile(remoteFile, destinationFile);
            resultMessage = strings[1] + remoteFile + strings[2] + remoteDirectory + strings[0];
        } finally {
            // Runs on success and failure alike, so a failed rename still releases the connection
            // and the debug stream.
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    // Prepares an obfuscated string constant for decoding
    private static char[] scramble(String s) {
        // A one-character input is XORed with 'B'; others come back unchanged as a fresh array.
        char[] array = s.toCharArray();
        if (array.length == 1) array[0] = (char) (array[0] ^ 'B');
        return array;
    }

    /**
     * XORs each character in place with a key character chosen by index modulo 5 and returns the
     * interned String.
     */
    private static String unscramble(char[] c) {
        char[] array = c;
        for (int b = 0; b < array.length; b++) {
            array[b] ^= (char) switch (b % 5) {
                case 0 -> '\r';
                case 1 -> 'q';
                case 2 -> '+';
                case 3 -> 'S';
                default -> 'B';
            };
        }
        return new String(c).intern();
    }

}
