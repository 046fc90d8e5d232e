/*
 * Downloads one remote file over SFTP to a local path, retrying on failure. execute runs up to
 * retryLimit+1 attempts; each connects, applies the transfer mode, points the client at the local
 * file's parent directory and calls downloadFile, which on retries first passes the local file's
 * current length before falling back to a full download. Properties arrive through the setters,
 * and the description and descriptor table are built once at class load through scramble and
 * unscramble. The static AbstractRemoteAction.flowFlag is shared with other actions and, when
 * nonzero, ends the loop after one attempt.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpFileDownloadAction extends AbstractSshAction {

    private static final String DESCRIPTION = unscramble(scramble(""));

    private static final String[] strings = {
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * Built once at class load; each entry pairs a label with a required flag and an optional
     * field type, such as an integer field bounded 1 to 65535 or a range choice from 0 to 9, with
     * the inherited LOG_ACTION_DESCRIPTOR last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))})),
            new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR,
    };
    private String remoteFile;
    private String localFile;
    /**
     * Retries after the first attempt, so 2 allows three attempts; a negative value skips the
     * loop, so nothing is transferred and resultMessage stays unset.
     */
    private int retryLimit;

    /**
     * Creates a new instance of this class.
     */
    public SftpFileDownloadAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the remoteFile property.
     */
    public String getRemoteFile() {
        return remoteFile;
    }

    /**
     * Sets the remoteFile property.
     */
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String fileName) {
        localFile = fileName;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        RemoteFileClient client = createSftp();
        try {
            File inLocalFile = new File(localFile);
            int attemptIndex = 0;
            // With retryLimit 2, failures at indexes 0 and 1 sleep and retry, while a failure at
            // index 2 is rethrown to the caller.
            while (attemptIndex <= retryLimit) {
                try {
                    client.connect();
                    initTransferMode(client);
                    // getParentFile returns null for a bare name such as report.csv, so the
                    // directory handed to the client depends on how localFile is written.
                    client.setRootDirectory(inLocalFile.getParentFile());
                    downloadFile(client, inLocalFile, attemptIndex);
                    resultMessage = strings[1] + remoteFile + strings[0];
                    break;
                } catch (Exception e) {
                    if (attemptIndex >= retryLimit) {
                        throw e;
                    } else {
                        try {
                            // Converts seconds to milliseconds, so 5 waits 5000 ms; an
                            // interruption ends the wait early and the next attempt starts.
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException ex) {
                        }
                    }
                } finally {
                    client.disconnect();
                }
                attemptIndex++;
                // Checked after every attempt, so a nonzero flag stops further retries even when
                // some remain.
                if (AbstractRemoteAction.flowFlag != 0) {
                    break;
                }
            }
        } finally {
            // Runs whether the loop ended by success, flag or rethrown exception.
            IOTools.close(client.getLogStream());
        }
    }

    private void downloadFile(RemoteFileClient client, File inLocalFile, int attemptIndex) throws ProtocolException {
        // The length form is tried only on retries; File.length gives 0 for a missing file, and if
        // the call throws, a full download runs, repeated once more while flowFlag is nonzero.
        if (attemptIndex > 0) {
            try {
                client.download(remoteFile, inLocalFile.length());
            } catch (Exception e) {
                client.download(inLocalFile.getName(), remoteFile);
                if (AbstractRemoteAction.flowFlag != 0) {
                    client.download(inLocalFile.getName(), remoteFile);
                }
            }
        } else {
            client.download(inLocalFile.getName(), remoteFile);
        }
        // Length is measured after the transfer, so the event carries the size on disk at that
        // point.
        fireExternalFileDownloaded(inLocalFile.getAbsolutePath(),
                inLocalFile.getName(),
                inLocalFile.length());
    }

    // Decodes the obfuscated string literals.
    private static char[] scramble(String s) {
        // toCharArray gives a fresh array that unscramble may change in place; only a
        // one-character input is XORed here.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its position modulo 5, so the key cycle repeats
     * every five characters; interning makes equal results share one instance.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
