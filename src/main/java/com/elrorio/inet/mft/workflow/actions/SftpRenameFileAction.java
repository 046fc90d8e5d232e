/*
 * Renames one file inside a configured remote directory over SFTP, in a single connection with no
 * retry. The three setters check their value with Assert.isValidString before storing it. execute
 * connects, changes into remoteDirectory, renames remoteFile to destinationFile relative to it,
 * and then builds a result message from static parts placed around the source file and directory
 * names. Static text and descriptors are built once in the static block through prepare and
 * decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpRenameFileAction extends AbstractSshAction {

    private final static String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String remoteDirectory;
    private String remoteFile;
    private String destinationFile;
    /**
     * Three parts written by the static block. The array is declared above that block, so it
     * exists before the block runs.
     */
    private static final String[] messages = new String[3];

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // The check comes before the assignment, so if Assert.isValidString throws, the previous
        // value is kept.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteFile() {
        return this.remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        Assert.isValidString(remoteFile);
        this.remoteFile = remoteFile;
    }

    public String getDestinationFile() {
        return this.destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        // Created outside the try, so a failure here skips the finally block. Once the client
        // exists, it is disconnected and its log stream is closed whatever happens.
        RemoteFileClient client = this.createSftp();

        try {
            client.connect();
            client.changeDirectory(this.remoteDirectory);
            // Both names resolve relative to remoteDirectory because of the preceding
            // changeDirectory. Swapping these two steps would resolve them against whatever
            // directory the session starts in.
            client.rename(this.remoteFile, this.destinationFile);
            // Set only when rename returns normally. The message places remoteFile and
            // remoteDirectory between the static parts in the order messages[1], messages[0],
            // messages[2].
            this.resultMessage = messages[1] + this.remoteFile + messages[0] + this.remoteDirectory + messages[2];
        } finally {
            // Runs even when connect or rename throws; that exception then propagates after
            // cleanup.
            client.disconnect();
            IOTools.close(client.getLogStream());
        }

    }

    /**
     * A one-character literal gets an extra XOR with 0x56, the same value decode uses as its
     * index-4 key.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // a single character is masked once more with its own key
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    /**
     * XORs each char by position with a five-key cycle, so index 5 uses key 51 again, as index 0
     * does. The array is changed in place and the resulting String is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        DESCRIPTION = decode(prepare(""));
        messages[0] = decode(prepare(""));
        messages[1] = decode(prepare(""));
        messages[2] = decode(prepare(""));
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), false, new PasswordField()),
                new PropertyDescriptor(decode(prepare("")), false, new FileField()),
                new PropertyDescriptor(decode(prepare("")), false, new PasswordField()),
                new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), true),
                LOG_ACTION_DESCRIPTOR};
    }
}
