/*
 * Downloads every remote file whose name matches regularExpression from remoteDirectory into
 * localDirectory over FTP, repeating the whole session up to retryLimit more times when any step
 * throws. Each attempt in execute connects, sets the local and remote directories and applies the
 * transfer mode. It then builds the file list once and takes entries from its end, downloading,
 * checking and removing each one. Because the list survives between attempts and an entry leaves
 * it only after success, a retry continues with the files still pending, and downloadFile tries to
 * resume partial files on those later attempts. Entries whose names would resolve outside
 * localDirectory are dropped without a transfer.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FileEntry2;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This action allows to download files using a regular expression.
 */
public class FtpRegexFileDownloadAction extends AbstractFtpAction {

    /**
     * Text returned by getDescription; like every other constant in this class it is built at
     * class load by passing a char array through unscramble.
     */
    private static final String DESCRIPTION =
            unscramble(scramble(""));
    /**
     * Pattern handed to FtpClient.listFiles to select remote names, and quoted in the result
     * message.
     */
    private String regularExpression;
    private boolean performChecksum;
    /**
     * Number of extra attempts after the first, so execute opens at most retryLimit + 1 sessions.
     */
    private int retryLimit;
    private String localDirectory;
    private String remoteDirectory;
    /**
     * Index 0 and 1 surround the pattern in the result message; index 2 is the server feature that
     * must be reported before a checksum is verified.
     */
    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))
    };
    /**
     * Property metadata returned by getPropertyDescriptors: each entry pairs a label with a
     * required flag and, for some, a typed field with its default, ending with the shared logging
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
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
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
        int n = AbstractRemoteAction.flowFlag;
        FtpClient ftp = createFtp();
        // Declared outside the retry loop so the listing taken on the first successful connect is
        // reused, already trimmed, by later attempts.
        List files = null;
        try {
            // All attempts counter
            for (int i = 0; i <= retryLimit; ) {
                try {
                    ftp.connect();
                    ftp.setLocalDir(new File(localDirectory));
                    ftp.changeDirectory(remoteDirectory);
                    initTransferMode(ftp);
                    files = initFileList(ftp, files);
                    while (!files.isEmpty()) {
                        // Entries are taken from the end, so removing them does not shift the rest
                        // of the list, which stays intact for a retry.
                        FileEntry2 entry = (FileEntry2) files.get(files.size() - 1);
                        // A name with parent-directory segments that would land outside
                        // localDirectory is removed without being downloaded.
                        if (!isInsideDirectory(new File(localDirectory), entry.getFilename())) {
                            files.remove(files.size() - 1);
                            continue;
                        }
                        File file = new File(localDirectory + "" + entry.getFilename());
                        // The attempt index is passed so that attempts after the first try to
                        // resume from the bytes already on disk.
                        downloadFile(ftp, entry, file, i);
                        checkIntegrity(ftp, entry, file);
                        // Removed only after download and integrity check both succeed, so a
                        // failure in either leaves the entry for the next attempt.
                        files.remove(files.size() - 1);
                        if (n != 0) {
                            break;
                        }
                    }
                    // Reached only once the list is drained; the break then ends the retry loop.
                    resultMessage = strings[0] + regularExpression + strings[1];
                    break;
                } catch (Exception e) {
                    // Attempts below retryLimit sleep retryInterval seconds before the next try,
                    // for example 60 becomes 60000 ms; an interrupted sleep is swallowed and the
                    // retry starts at once, while the last attempt rethrows the original
                    // exception.
                    if (i < retryLimit) {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException ex) {
                            // do nothing
                        }
                    } else {
                        throw e;
                    }
                } finally {
                    // Runs after every attempt, success or failure, so each retry starts from a
                    // fresh connect.
                    ftp.disconnect();
                }
                i = i + 1;
                if (n != 0) {
                    break;
                }
            }
        } finally {
            // Closed once, after all attempts, because every attempt reuses the same client.
            IOTools.close(ftp.getDebugStream());
        }
    }

    /**
     * Resolves both paths canonically, which collapses dot segments and symbolic links, and then
     * requires the target to start with the base plus a separator. Example: base /data/in with
     * a.txt gives /data/in/a.txt, accepted, and ../etc/x gives /data/etc/x, rejected; the
     * separator also rejects /data/inbox/x.
     */
    private static boolean isInsideDirectory(File dir, String name) throws IOException {
        File base = dir.getCanonicalFile();
        String basePath = base.getPath();
        String targetPath = new File(base, name).getCanonicalPath();
        // A base that already ends with a separator, such as a filesystem root, does not get a
        // second one.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Queries the server only while files is null; on later attempts the same, partly consumed
     * list is returned.
     */
    private List initFileList(FtpClient ftp, List files) throws ProtocolException {
        if (files == null) {
            files = new ArrayList(
                    ftp.listFiles(regularExpression)
            );
        }
        return files;
    }

    /**
     * The first attempt always does a full download, while later attempts call resumeDownload at
     * the current local length and fall back to a full download if resuming throws. Once the
     * transfer block completes, the local path, name and length are reported.
     */
    private void downloadFile(FtpClient ftp, FileEntry2 entry, File file, int i) throws ProtocolException {
        transfer:
        {
            if (i > 0) {
                try {
                    // java.io.File reports length 0 for a missing file, so resuming with no local
                    // copy starts from offset 0.
                    ftp.resumeDownload(entry.getFilename(), file.length());
                    break transfer;
                }
                catch (Exception e) {
                    ftp.download(entry.getFilename(), entry.getFilename());
                    if (AbstractRemoteAction.flowFlag == 0) {
                        break transfer;
                    }
                }
            }
            ftp.download(entry.getFilename(), entry.getFilename());
        }
        fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    /**
     * Skipped unless performChecksum is set and the server supports the feature in strings[2]; any
     * exception from verifyChecksum reaches execute and counts as a failed attempt.
     */
    private void checkIntegrity(FtpClient ftp, FileEntry2 entry, File file) throws ProtocolException {
        if (performChecksum && ftp.isFeatureSupported(strings[2])) {
            ftp.verifyChecksum(file, entry.getFilename());
        }
    }

    // Prepares an obfuscated string constant for decoding
    private static char[] scramble(String s) {
        // A one-character input has its character XORed with 'C'; other inputs come back unchanged
        // in the fresh array from toCharArray, which unscramble then changes in place.
        char[] array = s.toCharArray();
        if (array.length == 1) array[0] = (char) (array[0] ^ 'C');
        return array;
    }

    /**
     * XORs each character in place with one of five key characters chosen by its index modulo 5,
     * then returns the interned String so that equal constants share one instance.
     */
    private static String unscramble(char[] c) {
        char[] array = c;
        for (int b = 0; b < array.length; b++) {
            array[b] ^= (char) switch (b % 5) {
                case 0 -> 'J';
                case 1 -> 'H';
                case 2 -> 'r';
                case 3 -> '\013';
                default -> 'C';
            };
        }
        return new String(c).intern();
    }

}
