/*
 * Uploads a local directory tree over SFTP into a remote directory. execute tries to connect up to
 * retryLimit + 1 times, sleeping retryInterval seconds between failed tries. It then sets the
 * transfer mode, changes into remoteDirectory, and calls uploadDir with the same retry settings.
 * retryLimit is this class's field, while retryInterval is inherited. After a successful connect
 * the finally block disconnects and closes the session, while a final failed connect only
 * disconnects and rethrows.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpDirUploadAction extends AbstractSshAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String localDirectory;
    private String remoteDirectory;
    /**
     * Defaults to 0, which means one connection attempt and no retry.
     */
    private int retryLimit;

    static {
        DESCRIPTION = decode("");

        // Descriptor table for the editable properties, including a three-option ChoiceField and a
        // range choice from 0 to 9, closed by the inherited LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), false, new PasswordField()),
                new PropertyDescriptor(decode(""), false, new FileField()),
                new PropertyDescriptor(decode(""), false, new PasswordField()),
                new PropertyDescriptor(decode(""), true, new DirectoryField()),
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), false, new ChoiceField(new String []{decode(""), decode(""), decode("")})),
                new PropertyDescriptor(decode(""), true, ChoiceField.createRangeChoice(0, 9)),
                new PropertyDescriptor(decode(""), true, new IntegerField(60)),
                new PropertyDescriptor(decode(""), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return this.localDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    @Override
    protected void execute() throws Exception {

        RemoteFileClient sftp = createSftp();

        // At most retryLimit + 1 attempts, with a break on the first success. For retryLimit 1, a
        // failure at attempt 0 sleeps and attempt 1 either connects or rethrows. A negative
        // retryLimit skips the loop, so connect is never called.
        for (int i = 0; i <= retryLimit; ++i) {
            try {
                sftp.connect();
                break;
            } catch (Exception e) {
                if (i < retryLimit) {
                    // retryInterval is counted in seconds. Multiplying by 1000 turns, for example,
                    // 30 into a 30000 ms sleep.
                    Thread.sleep(retryInterval * 1000);
                } else {
                    // The try/finally below is not reached on this path, so the client is
                    // disconnected here before the last exception is rethrown.
                    sftp.disconnect();
                    throw e;
                }
            }
        }

        try {
            // The mode is applied before any transfer starts.
            this.initTransferMode(sftp);
            // The remote directory is entered before uploading, so uploaded content is placed
            // relative to it.
            sftp.setDir(remoteDirectory);
            // Uses the same retry count and interval as the connection loop. The last argument is
            // passed as null.
            sftp.uploadDir(new File(localDirectory), retryLimit, retryInterval, null);
            // Reports the local directory that was sent, set only when uploadDir returns normally.
            resultMessage = decode("") + localDirectory + decode("");
        } finally {
            // Reached only after a connect succeeded, and releases the connection and its session
            // on success or failure.
            sftp.disconnect();
            IOTools.close(sftp.getSession());
        }
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decode(String s) {
        // Copies the input chars and XORs each with one of five keys picked by index mod 5. A
        // one-char input is XORed with an extra key first.
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0xd);
        }

        for (int j = 0; j < chars.length; j++) {
            switch (j % 5) {
                case 0:
                    chars[j] = (char)(chars[j] ^ '8');
                    break;
                case 1:
                    chars[j] = (char)(chars[j] ^ '\t');
                    break;
                case 2:
                    chars[j] = (char)(chars[j] ^ 's');
                    break;
                case 3:
                    chars[j] = (char)(chars[j] ^ '\023');
                    break;
                default:
                    chars[j] = (char)(chars[j] ^ '\r');
                    break;
            }
        }

        // Interned so equal results share one String instance.
        return new String(chars).intern();
    }
}
