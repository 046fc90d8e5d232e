/*
 * Deletes files in a remote directory over SFTP. execute gets a client from createSftp, connects,
 * and changes into remoteDirectory only when StringTools.isValidString accepts it; otherwise it
 * stays in the session's starting directory. It then either passes fileName to deleteMatchingFiles
 * as a pattern or deletes it as one exact name, and records a result message. The finally block
 * disconnects and closes the session even when deletion throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpDeleteFileAction extends AbstractSshAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String fileName;
    private String remoteDirectory;
    /**
     * Starts as false, matching the BooleanField(false) entry in DESCRIPTORS, so fileName is
     * treated as an exact name by default.
     */
    private boolean regularExpression = false;

    static {
        DESCRIPTION = decode("");

        // One descriptor per configurable property, ending with the inherited
        // LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), false, new PasswordField()),
                new PropertyDescriptor(decode(""), false, new FileField()),
                new PropertyDescriptor(decode(""), false, new PasswordField()),
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), false),
                new PropertyDescriptor(decode(""), true, new BooleanField(false)),
                new PropertyDescriptor(decode(""),
                        false, new FileField()), LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return this.regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {

        RemoteFileClient sftp = createSftp();
        try {
            sftp.connect();

            // If remoteDirectory is skipped here, fileName is resolved against whatever directory
            // the connection starts in.
            if (StringTools.isValidString(this.remoteDirectory)) {
                sftp.setDir(this.remoteDirectory);
            }

            // The regularExpression flag decides how fileName is read. When true, the client gets
            // it as a pattern and may delete several files. When false, exactly that one name is
            // deleted.
            if (regularExpression) {
                sftp.deleteMatchingFiles(fileName);

                // The message is built only after the delete call returns, so a thrown error
                // leaves resultMessage unchanged.
                resultMessage = decode("") + fileName + decode("");
            } else {
                sftp.deleteFile(fileName);

                resultMessage = decode("") + fileName + decode("");
            }
        } finally {
            // Runs on success and failure alike, releasing the connection and then its session.
            sftp.disconnect();
            IOTools.close(sftp.getSession());
        }
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decode(String s) {
        // Works in place on a char copy. A one-char input gets an extra XOR first, and then every
        // char is XORed with a key picked by its index mod 5.
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x42);
        }

        for (int j = 0; j < chars.length; j++) {
            switch (j % 5) {
                case 0:
                    chars[j] = (char)(chars[j] ^ '\001');
                    break;
                case 1:
                    chars[j] = (char)(chars[j] ^ 'x');
                    break;
                case 2:
                    chars[j] = (char)(chars[j] ^ '\f');
                    break;
                case 3:
                    chars[j] = (char)(chars[j] ^ '8');
                    break;
                default:
                    chars[j] = (char)(chars[j] ^ 'B');
                    break;
            }
        }

        // Interned so equal results share one instance.
        return new String(chars).intern();
    }
}
