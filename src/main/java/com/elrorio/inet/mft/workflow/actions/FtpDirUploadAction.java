/*
 * Uploads a whole local directory to an FTP server as one workflow action. The setters fill the
 * fields that execute reads, and getPropertyDescriptors exposes the editable property table.
 * execute builds a client with createFtp and retries the connect. It then enters the remote
 * directory, applies the transfer mode and passes the directory, the retry settings and the
 * checksum flag to uploadDir. Once past the connect loop, it disconnects and closes the client's
 * debug stream whether or not the upload succeeded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpDirUploadAction
extends AbstractFtpAction {
    /**
     * Kept as a path string; it becomes a File only when uploadDir is called.
     */
    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Counts retries after the first connect attempt, so 2 allows up to three connects; uploadDir
     * receives the same value.
     */
    private int retryLimit;
    /**
     * Property table returned by getPropertyDescriptors. Each name comes from
     * unscramble(scramble(...)), the field objects set how a property is entered (integer,
     * password, boolean, directory, choice or file), and the shared LOG_ACTION_DESCRIPTOR ends the
     * list.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true, new PasswordField()), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true, new BooleanField(true)), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true, new DirectoryField()), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), false, new ChoiceField(new String[]{FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble(""))})), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true, new BooleanField(false)), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), true, new IntegerField(60)), new PropertyDescriptor(FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    private static final String DESCRIPTION = FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble(""));
    /**
     * The two fragments placed before and after the local directory path in the result message.
     */
    private static final String[] messages = new String[]{FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble("")), FtpDirUploadAction.unscramble(FtpDirUploadAction.scramble(""))};

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return this.localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return this.performChecksum;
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
        FtpClient ftp = this.createFtp();
        // cnt counts failed connects; with retryLimit 2 the loop allows attempts at cnt 0, 1 and
        // 2, and the third failure is rethrown.
        int cnt = 0;
        while (cnt <= this.retryLimit) {
            try {
                ftp.connect();
            }
            catch (Exception ex) {
                // On the last allowed attempt the client is disconnected here before the exception
                // leaves, because the finally block below does not yet cover the connect.
                if (cnt >= this.retryLimit) {
                    ftp.disconnect();
                    throw ex;
                }
                // retryInterval is taken as seconds, so 60 sleeps 60000 ms before the next
                // attempt.
                Thread.sleep(this.retryInterval * 1000);
                ++cnt;
                // A failure leads to another connect only while AbstractRemoteAction.flowFlag is
                // 0; otherwise the loop ends after the wait and the upload steps run next.
                if (AbstractRemoteAction.flowFlag == 0) {
                    continue;
                }
            }
            break;
        }
        try {
            ftp.changeDirectory(this.remoteDirectory);
            this.initTransferMode(ftp);
            // The retryLimit and retryInterval used for connecting are also passed to uploadDir,
            // together with performChecksum and a null last argument.
            ftp.uploadDir(new File(this.localDirectory), this.retryLimit, this.retryInterval, this.performChecksum, null);
            this.resultMessage = messages[0] + this.localDirectory + messages[1];
        }
        finally {
            // Runs whether the upload returned or threw, so each run that gets past the connect
            // loop releases the connection and the debug stream.
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    /**
     * Flips the single character of a one-character string by XOR; arrays of any other length
     * reach unscramble unchanged.
     */
    private static char[] scramble(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 127);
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
            // The key value is picked by position modulo 5, so index 7 uses the third value (5)
            // and index 10 starts the cycle again with 91; the array passed in is changed in place
            // and the result is interned.
            cArray[n] = (char)(cArray[n] ^ (i % 5 == 0 ? 91 : (i % 5 == 1 ? 14 : (i % 5 == 2 ? 5 : (i % 5 == 3 ? 108 : 127)))));
            ++i;
        } while (true);
    }
}
