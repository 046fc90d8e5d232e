/*
 * Downloads every file in a remote FTPS directory whose name matches a configured regular
 * expression into a local directory, retrying the whole session up to retryLimit extra times.
 * execute lists the matching files once and keeps that list across attempts. It removes each entry
 * only after its download and optional checksum check succeed, so a retry continues with the files
 * still outstanding. Each name is checked by checkLocalPath before transfer, and on retries
 * downloadFile tries to resume from the local file's length. The connection is disconnected after
 * every attempt, and its debug stream is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.inet.listing.FileEntry2;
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
import java.util.Collections;
import java.util.List;

public class FtpsRegexFileDownloadAction extends AbstractFtpsAction
{
    private static final String DESCRIPTION =
        unscramble(scramble(""));

    // result message parts and the checksum feature name
    private static final String[] STRINGS = new String[] {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * Editable properties of this action in listed order, each optionally carrying a field type
     * that shapes its input; the last entry is the log descriptor inherited from the base class.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
        new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
        new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[] {
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
        })),
        new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[] {
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
        })),
        new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)),
        new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
        new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Checksums are verified only when this is set and the server also reports the feature tested
     * in checkIntegrity.
     */
    private boolean performChecksum;
    /**
     * Number of extra attempts after the first: execute runs attempts 0 through retryLimit, so 2
     * allows three sessions, and a negative value skips the loop so nothing is transferred.
     */
    private int retryLimit;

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
        return localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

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
        int b = AbstractRemoteAction.flowFlag;
        Connection2 ftps = createFtps();
        // Null until the first listing; kept across attempts so files already finished are not
        // fetched again.
        List paths = null;
        try {
            for (int attempts = 0; attempts <= retryLimit; attempts++) {
                try {
                    // Each attempt opens a fresh session and repeats directory, local folder and
                    // mode setup, because the finally block below disconnects after every attempt.
                    ftps.connect();

                    ftps.changeDirectory(remoteDirectory);
                    ftps.setLocalDir(new File(localDirectory));
                    setTransferMode(ftps);

                    // Lists the server only on the first attempt that gets this far; later
                    // attempts reuse the shrinking list.
                    paths = initFileList(ftps, paths);

                    while (!paths.isEmpty()) {
                        // Entries are taken from the end, so files arrive in reverse listing order
                        // and removing the finished one needs no shifting.
                        FileEntry2 fileEntry = (FileEntry2) paths.get(paths.size() - 1);
                        checkLocalPath(localDirectory, fileEntry.getFilename());
                        File localFile = new File(localDirectory + "" + fileEntry.getFilename());
                        downloadFile(attempts, ftps, fileEntry, localFile);
                        checkIntegrity(ftps, localFile, fileEntry);

                        // Removed only after both download and integrity check succeed; an
                        // exception before this leaves the entry for the next attempt.
                        paths.remove(paths.size() - 1);

                        if (b != 0) break;
                    }
                    // Reached only once every listed file is done; the break ends the retry loop
                    // so no further session is opened.
                    resultMessage = STRINGS[0] + regularExpression + STRINGS[1];
                    break;
                } catch (Exception e) {
                    // With retryLimit 2, failures at attempts 0 and 1 wait and retry, while a
                    // failure at attempt 2 is rethrown to the caller.
                    if (attempts == retryLimit) {
                        throw e;
                    } else { // still has retries
                        if (attempts < retryLimit) {
                            // Waits retryInterval seconds; an interrupt ends the wait early and
                            // the next attempt starts at once.
                            try { Thread.sleep(retryInterval * 1000); } catch (InterruptedException e2) {}
                        }
                    }
                } finally {
                    ftps.disconnect();
                }

                if (b != 0) break;
            }
        } finally {
            // Runs once after all attempts, whether execute returns normally or throws.
            IOTools.close(ftps.getDebugStream());
        }
    }

    /**
     * Compares canonical paths to reject a name that would land outside the local directory or on
     * the directory itself. For base /data, a name of ../etc/x resolves to /etc/x, which does not
     * start with /data, so an IOException is thrown before any transfer; Path.startsWith compares
     * whole components, so /data2 is also rejected.
     */
    private static void checkLocalPath(String directory, String name) throws IOException {
        File base = new File(directory).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name: " + name);
        }
    }

    /**
     * Returns an existing list unchanged, so the server is listed once per execute; otherwise
     * copies the matching entries into a new list that execute may shrink.
     */
    private List initFileList(Connection2 ftps, List paths) throws ProtocolException {
        if (paths == null) {
            paths = Collections.list(ftps.listMatchingFiles(regularExpression));
        }
        return paths;
    }

    /**
     * On the first attempt each file is downloaded whole. On later attempts every remaining file
     * is resumed at its local length, with a full download if resuming throws; an exception from
     * that fallback propagates to execute's retry handling. The downloaded event fires only after
     * a transfer returns, with the local path, name and current length.
     */
    private void downloadFile(int attempts, Connection2 ftps, FileEntry2 fileEntry, File localFile) throws ProtocolException {
        if (attempts > 0) {
            try {
                ftps.resumeDownload(fileEntry.getFilename(), localFile.length());
            } catch (Exception e) {
                // resume failed, download the whole file again
                ftps.download(fileEntry.getFilename(), fileEntry.getFilename());
                if (AbstractRemoteAction.flowFlag != 0) {
                    ftps.download(fileEntry.getFilename(), fileEntry.getFilename());
                }
            }
        } else {
            ftps.download(fileEntry.getFilename(), fileEntry.getFilename());
        }
        fireExternalFileDownloaded(localFile.getAbsolutePath(), localFile.getName(), localFile.length());
    }

    /**
     * Does nothing when checksums are off or the feature is not reported; otherwise any exception
     * from verifyChecksum propagates and counts as a failed attempt.
     */
    private void checkIntegrity(Connection2 ftps, File localFile, FileEntry2 fileEntry) throws ProtocolException {
        if (performChecksum && ftps.isFeatureSupported(STRINGS[2]))
          ftps.verifyChecksum(localFile, fileEntry.getFilename());
    }

    /**
     * Returns the characters as a new array; only a single-character input is altered, by one XOR
     * on that character.
     */
    private static char[]
    scramble(String s) {
        char[] e = s.toCharArray();
        if (e.length == 1) {
            e[0] ^= 22;
        }
        return e;
    }

    // XORs each character with a five-value rotating key
    private static String unscramble(
    char[] e) { int m, i;
     // Overwrites the passed array in place before building the string, and interns the result so
     // equal values share one instance.
     for (i = 0, m = e.length  ;     m > i;  ++i) { char x =  e [i]; e [i] =    (char)( x ^ (  i % 5 == 0 ?           63 : i % 5 == 1 ? 25 :     i % 5 == 2 ?                   58 :                       i %  5   ==      3 ? 76 : 22)); }return       new String(e).intern(); }
}
