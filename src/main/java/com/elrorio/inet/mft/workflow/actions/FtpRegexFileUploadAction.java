/*
 * Uploads every file in localDirectory whose name matches regularExpression to remoteDirectory
 * over FTP, retrying the session up to retryLimit more times. The local listing is taken once,
 * before the retry loop, so a failure while listing is thrown at once rather than retried. Each
 * attempt connects, changes to the remote directory, applies the transfer mode and hands the
 * shared list to uploadFiles, which uploads, checks and removes files from the front one at a
 * time. A file leaves the list only after success, so retries continue with what remains.
 * processError then chooses between sleeping and rethrowing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This action allows to upload files using a regular expression.
 */
public class FtpRegexFileUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION =
            unscramble(scramble(""));
    /**
     * Compiled by createRegex and applied to local file names; also quoted in the result message.
     */
    private String regularExpression;
    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Extra attempts after the first; the session runs at most retryLimit + 1 times.
     */
    private int retryLimit;
    /**
     * Index 1 and index 0, in that order, surround the pattern in the result message; index 2
     * names the server feature required before checksum verification.
     */
    private static final String[] strings = new String[]{
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };
    /**
     * Property metadata returned by getPropertyDescriptors, each entry pairing a label with a
     * required flag and optionally a typed field with its default, ending with the shared logging
     * descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
        new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(
            new String[]{unscramble(scramble("")),
                unscramble(scramble("")),
                unscramble(scramble(""))
            })
        ),
        new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)),
        new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
        new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    /**
     * @param regularExpression The regularExpression to set.
     */
    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * @return Returns the regularExpression.
     */
    public String getRegularExpression() {
        return regularExpression;
    }

    /**
     * @param remoteDirectory The remoteDirectory to set.
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * @return Returns the remoteDirectory.
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        FtpClient ftp = createFtp();
        // Built before the try block, so a single list is shared and consumed across all attempts.
        List files = listFiles();
        try {
            // i advances only after a failed attempt has been handled; with retryLimit 0 there is
            // a single attempt, and a failure in it is rethrown.
            for (int i = 0; i <= retryLimit; ) {
                try {
                    ftp.connect();
                    ftp.changeDirectory(remoteDirectory);
                    initTransferMode(ftp);
                    uploadFiles(ftp, files, i);
                    logSuccess();
                    break;
                } catch (Exception e) {
                    // Either sleeps and lets the loop go on, or on the last attempt rethrows,
                    // which ends execute after the finally blocks run.
                    processError(e, i);
                } finally {
                    // Every attempt disconnects, so the next one reconnects from scratch.
                    ftp.disconnect();
                }
                i = i + 1;
                if (AbstractRemoteAction.flowFlag != 0) {
                    break;
                }
            }
        } finally {
            IOTools.close(ftp.getDebugStream());
        }
    }

    /**
     * Always works on index 0 and removes it only after upload and checksum succeed, so an
     * exception leaves the current file at the head for the next attempt.
     */
    private void uploadFiles(FtpClient ftp, List fileEntries, int attempt) throws ProtocolException {
        int n = AbstractRemoteAction.flowFlag;
        while (!fileEntries.isEmpty()) {
            File f = (java.io.File) fileEntries.get(0);
            uploadFile(ftp, f, attempt);
            checkIntegrity(ftp, f);
            fileEntries.remove(0);
            if (n != 0) {
                break;
            }
        }
    }

    /**
     * Pattern placed between strings[1] and strings[0]; set only when uploadFiles returns without
     * throwing.
     */
    private void logSuccess() {
        resultMessage = strings[1] + regularExpression + strings[0];
    }

    /**
     * With retryLimit 3, attempts 0 to 2 sleep retryInterval seconds and return, while attempt 3
     * rethrows the error; an interrupted sleep is ignored.
     */
    private void processError(Exception error, int attempt) throws Exception {
        if (attempt >= retryLimit) {
            throw error;
        }
        else {
            try {
                Thread.sleep(retryInterval * 1000);
            }
            catch (InterruptedException e) {
                // do nothing
            }
        }
    }

    /**
     * Filters the direct entries of localDirectory with the compiled pattern and copies them into
     * a LinkedList, which, unlike the fixed-size list from Arrays.asList, allows the removals done
     * by uploadFiles and makes removal at the head cheap.
     */
    private List listFiles() throws Exception {
        FileRegexFilter fileRegexFilter = new FileRegexFilter(createRegex(regularExpression));
        File dir = new File(localDirectory);
        File[] fileList = dir.listFiles(fileRegexFilter);
        List fileEntries = new LinkedList(Arrays.asList(fileList));
        return fileEntries;
    }

    /**
     * The first attempt always does a plain upload; later attempts call upload with the name from
     * remoteFileName and a true flag, and fall back to a plain upload if that throws. Once the
     * transfer block completes, the local path, name and length are reported.
     */
    private void uploadFile(FtpClient ftp, File file, int attempt) throws ProtocolException {
        transfer:
        {
            if (attempt > 0) {
                try {
                    ftp.upload(file, ftp.remoteFileName(file.getName()), true);
                    break transfer;
                }
                catch (Exception e) {
                    ftp.upload(file);
                    if (AbstractRemoteAction.flowFlag == 0) {
                        break transfer;
                    }
                }
            }
            ftp.upload(file);
        }
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    /**
     * Runs only when performChecksum is set and the server supports the feature in strings[2]; the
     * local file name is used as the remote name to compare.
     */
    private void checkIntegrity(FtpClient ftp, File file) throws ProtocolException {
        if (performChecksum && ftp.isFeatureSupported(strings[2])) {
            ftp.verifyChecksum(file, file.getName());
        }
    }

    // Prepares an obfuscated string constant for decoding
    private static char[] scramble(String s) {
        // A one-character input is XORed with '8'; other inputs are returned unchanged in the
        // fresh array from toCharArray.
        char[] array = s.toCharArray();
        if (array.length == 1) array[0] = (char) (array[0] ^ '8');
        return array;
    }

    /**
     * XORs each character in place with one of five key characters picked by index modulo 5 and
     * returns the interned String.
     */
    private static String unscramble(char[] c) {
        char[] array = c;
        for (int b = 0; b < array.length; b++) {
            array[b] ^= (char) switch (b % 5) {
                case 0 -> '\031';
                case 1 -> '1';
                case 2 -> '|';
                case 3 -> 'u';
                default -> '8';
            };
        }
        return new String(c).intern();
    }

}
