/*
 * Uploads every file in a local directory whose name matches a configured regular expression to a
 * remote directory over the SFTP client from createSftp, retrying the whole connection a bounded
 * number of times. execute lists the matching files once. Each attempt then connects, sets the
 * transfer mode, changes to the remote directory and takes files from the end of the list,
 * removing a file only after uploadFile returns, so a later attempt goes on with the files still
 * left. uploadFile gets the attempt number so that retries first try a resumed upload, and it
 * reports each finished file through fireExternalFileUploaded. Static text and property
 * descriptors are built once in the static block through prepare and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SftpRegexFileUploadAction extends AbstractSshAction {

    private final static String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private int retryLimit;
    /**
     * Filled in the static block. This initializer comes earlier in the class text, so the array
     * already exists when the block writes to it.
     */
    private static final String[] messages = new String[2];

    /**
     * Returns the one static array itself rather than a copy, so every instance hands out the same
     * array.
     */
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

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return this.regularExpression;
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
        int monitorFlag = AbstractRemoteAction.m_MonitorFlag;
        RemoteFileClient client = this.createSftp();
        // The matching files are listed once, before any connection is made. A missing local
        // directory therefore fails here, outside the retry loop, and is never retried.
        List files = this.listFiles();

        try {
            int attempt = 0;

            // attempt runs from 0 up to retryLimit inclusive, so a retryLimit of 2 allows up to
            // three tries. A negative limit skips the loop entirely and leaves resultMessage
            // unset.
            retry:
            while (attempt <= this.retryLimit) {
                try {
                    client.connect();
                    this.initTransferMode(client);
                    client.changeDirectory(this.remoteDirectory);

                    // A file whose upload throws stays in the list and is sent again on the next
                    // attempt. An empty list goes straight to the result message.
                    while (!files.isEmpty()) {
                        File file = (File) files.get(files.size() - 1);
                        this.uploadFile(client, file, attempt);
                        files.remove(files.size() - 1);
                        if (monitorFlag != 0) {
                            break;
                        }
                    }

                    // Set after the inner loop ends without an exception. It is built from the two
                    // static parts placed around the expression, and the break then leaves the
                    // retry loop.
                    this.resultMessage = messages[1] + this.regularExpression + messages[0];
                    break;
                } catch (Exception e) {
                    // On the last permitted attempt the failure is rethrown unchanged. Earlier
                    // failures wait retryInterval seconds (times 1000 for Thread.sleep's
                    // milliseconds) before the next try. An interrupt during the wait is swallowed
                    // and the retry goes ahead.
                    if (attempt >= this.retryLimit) {
                        throw e;
                    }

                    try {
                        Thread.sleep(this.retryInterval * 1000);
                    } catch (InterruptedException e1) {
                    }
                } finally {
                    // Runs after every attempt, whether it succeeded, will retry or rethrows, so
                    // each try starts on a fresh connection.
                    client.disconnect();
                }

                ++attempt;
                if (monitorFlag != 0) {
                    break retry;
                }
            }

        } finally {
            // Closed once after all attempts, including when the last failure is rethrown.
            IOTools.close(client.getLogStream());
        }
    }

    /**
     * Returns a modifiable ArrayList copy of the filtered listing. execute needs this because it
     * removes entries as uploads finish, and the list from Arrays.asList alone rejects remove.
     * Throws FileNotFoundException carrying the directory path when the directory does not exist.
     */
    private List listFiles() throws Exception {
        File directory = new File(this.localDirectory);
        if (!directory.exists()) {
            throw new FileNotFoundException(this.localDirectory);
        } else {
            File[] files = directory.listFiles(new FileRegexFilter(createRegex(this.regularExpression)));
            return new ArrayList<>(Arrays.asList(files));
        }
    }

    /**
     * Uploads one file and then reports it with its absolute path, name and local length. On the
     * first attempt it does a plain upload. On a retry it first tries the two-argument upload and
     * falls back to a plain one when that throws.
     */
    private void uploadFile(RemoteFileClient client, File file, int attempt) throws ProtocolException {
        upload:
        {
            // on a retry, try to resume from the size already on the server
            if (attempt > 0) {
                try {
                    client.uploadFile(file, client.getLong(file.getName()));
                    break upload;
                } catch (Exception e) {
                    client.uploadFile(file);
                    if (AbstractRemoteAction.m_MonitorFlag == 0) {
                        break upload;
                    }
                }
            }

            client.uploadFile(file);
        }
        this.fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    /**
     * Turns the literal into a mutable char array for decode. A one-character literal is XORed
     * with 0x3c here as well as with decode's index-0 key of 9.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // a single character is masked once more with its own key
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key that cycles every five positions by index; for example,
     * index 7 gives 7 % 5 = 2 and key 127. The result is interned so equal texts share one String
     * instance. Applying the same cycle twice restores the input, and the array passed in is
     * overwritten.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once when the class is initialised. The order of the descriptor array is the order
        // getPropertyDescriptors hands out, ending with the inherited LOG_ACTION_DESCRIPTOR.
        DESCRIPTION = decode(prepare(""));
        messages[0] = decode(prepare(""));
        messages[1] = decode(prepare(""));
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), false, new PasswordField()),
                new PropertyDescriptor(decode(prepare("")), false, new FileField()),
                new PropertyDescriptor(decode(prepare("")), false, new PasswordField()),
                new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
                new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), false,
                        new ChoiceField(new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))})),
                new PropertyDescriptor(decode(prepare("")), true, ChoiceField.createRangeChoice(0, 9)),
                new PropertyDescriptor(decode(prepare("")), true, new IntegerField(60)),
                new PropertyDescriptor(decode(prepare("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR};
    }
}
