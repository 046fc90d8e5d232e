/*
 * Downloads every file in a remote directory whose name matches a regular expression into a local
 * directory over SFTP, retrying on failure. execute captures AbstractRemoteAction.flowFlag once,
 * then runs up to retryLimit+1 attempts, each connecting, setting the local root, changing to
 * remoteDirectory and draining a file list. initFileList asks the client for matches only on the
 * first attempt, and because files are removed only after downloadFile succeeds, a retry resumes
 * with the files still pending. downloadFile uses the same length-first-then-full fallback on
 * retries. Description and descriptors are built at class load through scramble and unscramble.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.RemoteFile2;
import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * <code>SftpRegexFileDownloadAction</code> provides functionality for downloading all
 * files matching a regular expression from a source directory
 * on a remote host via SFTP.
 */
public class SftpRegexFileDownloadAction extends AbstractSshAction {

    private static final String DESCRIPTION = unscramble(scramble(""));

    private static final String[] strings = {
            unscramble(scramble("")),
            unscramble(scramble(""))
    };

    /**
     * Entries are listed in a fixed order, each with a label, required flag and optional field
     * type such as a directory field; LOG_ACTION_DESCRIPTOR is appended last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), false,
                    new ChoiceField(new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))})),
            new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR,
    };
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    /**
     * Allowed retries beyond the first attempt; 3 gives up to four attempts, and a negative value
     * means nothing is listed or downloaded.
     */
    private int retryLimit;

    /**
     * Creates a new instance of this class.
     */
    public SftpRegexFileDownloadAction() {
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
        return localDirectory;
    }

    public void setRegularExpression(String regExp) {
        regularExpression = regExp;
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
        // Captured once, so the inner and outer loop checks ignore later changes to the shared
        // flag, while downloadFile still reads its live value.
        int initialFlowFlag = AbstractRemoteAction.flowFlag;
        RemoteFileClient client = createSftp();
        // Kept outside the attempt loop so files already downloaded are not fetched again on a
        // retry.
        List files = null;
        try {
            int attemptIndex = 0;
            while (attemptIndex <= retryLimit) {
                try {
                    client.connect();
                    initTransferMode(client);
                    client.setRootDirectory(new File(localDirectory));
                    client.changeDirectory(remoteDirectory);
                    files = initFileList(client, files);

                    // Files are taken from the end of the list, so they download in reverse
                    // listing order; removing after the download means a failed file stays last
                    // and is retried first.
                    while (!files.isEmpty()) {
                        RemoteFile2 rfile = (RemoteFile2) files.get(files.size() - 1);
                        // dstFile is built from localDirectory and the remote name, and is used
                        // only for the resume length and the event.
                        downloadFile(client, rfile, new File(localDirectory + "" + rfile.getName()), attemptIndex);
                        files.remove(files.size() - 1);
                        // With a nonzero captured flag only one file, the last listed, is
                        // downloaded, after which the result is set and the outer loop exits.
                        if (initialFlowFlag != 0) {
                            break;
                        }
                    }
                    resultMessage = strings[1] + regularExpression + strings[0];
                    break;
                } catch (Exception e) {
                    // Because attemptIndex never passes retryLimit inside the loop, equality marks
                    // the last permitted attempt, whose failure is rethrown.
                    if (attemptIndex == retryLimit) {
                        throw e;
                    } else {
                        try {
                            // Converts retryInterval seconds to milliseconds; an interruption
                            // shortens the pause and the next attempt begins.
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException ex) {
                        }
                    }
                } finally {
                    // Each attempt disconnects, which is why the next one reconnects and sets both
                    // directories again.
                    client.disconnect();
                }
                attemptIndex++;
                if (initialFlowFlag != 0) {
                    break;
                }
            }
        } finally {
            // Closes the log stream once after all attempts, including when the final failure is
            // rethrown.
            IOTools.close(client.getLogStream());
        }
    }

    private List initFileList(RemoteFileClient client, List files) throws ProtocolException {
        if (files == null) {
            // Collections.list copies the client's enumeration into a new list, which execute then
            // shrinks as files finish.
            files = Collections.list(client.listFiles(regularExpression));
        }
        return files;
    }

    private void downloadFile(RemoteFileClient client, RemoteFile2 rfile,
                              File dstFile, int attemptIndex) throws ProtocolException {
        // Retries first pass dstFile's current length, 0 if the file is missing; if that throws,
        // the file is downloaded in full, and once more while flowFlag is nonzero.
        if (attemptIndex > 0) {
            try {
                client.download(rfile.getName(), dstFile.length());
            } catch (Exception e) {
                client.download(rfile.getName(), rfile.getName());
                if (AbstractRemoteAction.flowFlag != 0) {
                    client.download(rfile.getName(), rfile.getName());
                }
            }
        } else {
            client.download(rfile.getName(), rfile.getName());
        }
        // The event reports the local destination path, name and length measured after the
        // download call.
        fireExternalFileDownloaded(dstFile.getAbsolutePath(),
                dstFile.getName(),
                dstFile.length());
    }

    // Decodes the obfuscated string literals.
    private static char[] scramble(String s) {
        // Only a single-character input is XORed here; other inputs return as a fresh array for
        // unscramble to modify.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    /**
     * Characters are XORed with keys that cycle by position modulo 5, and the interned result lets
     * equal strings share one instance.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
