/*
 * Uploads one local file into a remote FTP directory as a workflow action, retrying whole
 * attempts. Each pass in execute connects, enters remoteDirectory, sets the transfer mode and
 * calls uploadFile. On retries, uploadFile resumes from the size the server already holds, and
 * checkIntegrity then optionally verifies a checksum. The pass's finally block disconnects after
 * every attempt. Failures wait retryInterval seconds until retryLimit is used up, and the client's
 * debug stream is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpFileUploadAction
extends AbstractFtpAction {
    /**
     * Local source path; only its name is used on the server side, both for the size query and for
     * the checksum check.
     */
    private String localFile;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Number of retries after the first attempt; 2 allows three attempts.
     */
    private int retryLimit;
    /**
     * Property table returned by getPropertyDescriptors; its last entry is the shared
     * LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true, new PasswordField()), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true, new BooleanField(true)), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true, new FileField()), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), false, new ChoiceField(new String[]{FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble(""))})), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true, new BooleanField(false)), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), true, new IntegerField(60)), new PropertyDescriptor(FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    private static final String DESCRIPTION = FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble(""));
    /**
     * messages[0] and messages[1] wrap the local path in the result message, and messages[2] names
     * the server feature required for checksum verification.
     */
    private static final String[] messages = new String[]{FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble("")), FtpFileUploadAction.unscramble(FtpFileUploadAction.scramble(""))};

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public boolean getPerformChecksum() {
        return this.performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        // Attempt counter, also passed to uploadFile to tell a first attempt from a retry.
        int cnt = 0;
        FtpClient ftp = this.createFtp();
        try {
            File localFile;
            do {
                // A negative retryLimit returns before any attempt is made.
                if (cnt > this.retryLimit) {
                    return;
                }
                try {
                    ftp.connect();
                    // The directory is entered after every fresh connect, because the bare file
                    // names used by uploadFile and checkIntegrity are resolved relative to it.
                    ftp.changeDirectory(this.remoteDirectory);
                    this.initTransferMode(ftp);
                    localFile = new File(this.localFile);
                    this.uploadFile(ftp, localFile, cnt);
                    this.checkIntegrity(ftp, localFile);
                    this.resultMessage = messages[0] + this.localFile + messages[1];
                    return;
                }
                catch (Exception ex) {
                    // When cnt reaches retryLimit the failure is rethrown; with retryLimit 2 the
                    // third failed attempt is thrown.
                    if (cnt >= this.retryLimit) {
                        throw ex;
                    }
                    try {
                        // retryInterval is taken as seconds, so 60 waits 60000 ms.
                        Thread.sleep(this.retryInterval * 1000);
                    }
                    catch (InterruptedException interruptedException) {
                        // an interrupted wait just moves on to the next attempt
                    }
                }
                finally {
                    // Disconnects after each attempt, including the successful one that returns.
                    ftp.disconnect();
                }
                // A further attempt happens only while flowFlag is 0; otherwise a failed attempt
                // ends execute with no exception and no result message.
                ++cnt;
            } while (AbstractRemoteAction.flowFlag == 0);
        }
        finally {
            // Closes the debug stream once, after all attempts have ended.
            IOTools.close(ftp.getDebugStream());
        }
    }

    /**
     * The first attempt uploads the whole file. A retry asks the server for the size of the file
     * with the same name and resumes from there, so 4096 bytes on the server means the upload
     * continues at offset 4096. If that throws, it falls back to a full upload, and transferred
     * then follows flowFlag, so a false value runs the full upload below again. The event reports
     * the local path, name and local size.
     */
    private void uploadFile(FtpClient ftp, File localFile, int cnt) throws ProtocolException {
        boolean transferred = false;
        if (cnt > 0) {
            try {
                ftp.resumeUpload(localFile, ftp.getFilesize(localFile.getName()));
                transferred = true;
            }
            catch (Exception ignored) {
                ftp.upload(localFile);
                transferred = AbstractRemoteAction.flowFlag == 0;
            }
        }
        if (!transferred) {
            ftp.upload(localFile);
        }
        this.fireExternalFileUploaded(localFile.getAbsolutePath(), localFile.getName(), localFile.length());
    }

    /**
     * Checked only when performChecksum is set and the server reports the feature named by
     * messages[2]. The remote side is addressed by the local file's name inside the current
     * directory, and a ProtocolException counts as a failed attempt in execute.
     */
    private void checkIntegrity(FtpClient ftp, File localFile) throws ProtocolException {
        if (this.performChecksum && ftp.isFeatureSupported(messages[2])) {
            ftp.verifyChecksum(localFile, localFile.getName());
        }
    }

    /**
     * Only a one-character array is XORed with a fixed value; other lengths pass through
     * unchanged.
     */
    private static char[] scramble(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 23);
        }
        return chars;
    }

    // decodes a string table entry by XOR with a five-value key
    private static String unscramble(char[] tokens) {
        char[] converted = tokens;
        int length = tokens.length;
        int i = 0;
        do {
            if (length <= i) {
                return new String(converted).intern();
            }
            char[] cArray = converted;
            int n = i;
            // The key value follows the index modulo 5, so index 3 uses the fourth value (25); the
            // characters are changed in place, and the result is interned.
            cArray[n] = (char)(cArray[n] ^ (i % 5 == 0 ? 4 : (i % 5 == 1 ? 127 : (i % 5 == 2 ? 77 : (i % 5 == 3 ? 25 : 23)))));
            ++i;
        } while (true);
    }
}
