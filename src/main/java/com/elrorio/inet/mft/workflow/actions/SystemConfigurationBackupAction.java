/*
 * Packs selected files from a server directory into one timestamped ZIP archive written to a
 * destination directory. execute creates the destination if needed, names the archive with
 * getFileName, gathers entries with getFilesToZip and hands both to ZipArchiver, then reports the
 * destination path. The name prefix, date pattern, suffix, the three accepted name endings and the
 * two extra file names all come from the messages array filled in the static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction extends AbstractAction {

    private static final String DESCRIPTION;

    private String destinationDirectory;
    private String serverDirectory;
    private static final String[] messages = new String[9];
    private static final PropertyDescriptor[] DESCRIPTORS;

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getServerDirectory() {
        return this.serverDirectory;
    }

    public void setServerDirectory(String serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public String getDestinationDirectory() {
        return this.destinationDirectory;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public void execute() throws Exception {
        File destination = new File(this.destinationDirectory);
        // mkdir creates only the last path element, so the parent of destinationDirectory has to
        // exist already for this to succeed.
        if (!destination.exists()) {
            destination.mkdir();
        }

        File serverDir = new File(this.serverDirectory);
        // The archive name is computed once per run from the current time, so runs at different
        // times write different archives side by side.
        File archiveFile = new File(destination, this.getFileName());
        Vector filesToZip = this.getFilesToZip(serverDir);
        ZipArchiver archiver = new ZipArchiver();
        archiver.archive(archiveFile, filesToZip);
        // The message reports the destination directory, not the path of the archive file.
        this.resultMessage = messages[8] + destination.getAbsolutePath();
    }

    private String getFileName() {
        // A new SimpleDateFormat is built on each call with messages[1] as its pattern, so no
        // formatter is shared between threads. Every '-' in the formatted text then becomes '_'
        // (for example "x-y-z" becomes "x_y_z") before the prefix and suffix are added.
        String timestamp = (new SimpleDateFormat(messages[1])).format(new Date());
        timestamp = timestamp.replace('-', '_');
        return messages[0] + timestamp + messages[2];
    }

    /**
     * Looks only at the direct entries of directory, without descending into subdirectories. It
     * keeps those whose names end with messages[6], messages[5] or messages[3]. The file named
     * messages[4] is then always added, while the file named messages[7] is added only if it
     * exists.
     */
    private Vector getFilesToZip(File directory) {
        int monitorFlag = AbstractRemoteAction.m_MonitorFlag;
        File[] files = directory.listFiles();
        Vector result = new Vector<>();
        Vector candidates = new Vector<>(Arrays.asList(files));

        for (int i = 0; i < candidates.size(); ++i) {
            File file = (File) candidates.get(i);
            String name = file.getName();
            // A name that matches several endings is still added only once, because the three
            // tests are joined with || inside a single if.
            if (name.endsWith(messages[6]) || name.endsWith(messages[5]) || name.endsWith(messages[3])) {
                result.add(file);
            }

            if (monitorFlag != 0) {
                break;
            }
        }

        result.add(new File(directory, messages[4]));
        File optionalFile = new File(directory, messages[7]);
        if (optionalFile.exists()) {
            result.add(optionalFile);
        }

        return result;
    }

    /**
     * A one-character literal is XORed with 0x2d here, the same value decode uses for index 4, and
     * then with decode's index-0 key of 51.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // a single character is masked once more with its own key
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    /**
     * Five-key cycle by index: index 3 takes key 57, and index 8 gives 8 % 5 = 3, so key 57 again.
     * The array is changed in place and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        DESCRIPTION = decode(prepare(""));
        messages[0] = decode(prepare(""));
        messages[1] = decode(prepare(""));
        messages[2] = decode(prepare(""));
        messages[3] = decode(prepare(""));
        messages[4] = decode(prepare(""));
        messages[5] = decode(prepare(""));
        messages[6] = decode(prepare(""));
        messages[7] = decode(prepare(""));
        messages[8] = decode(prepare(""));
        // The two directory properties, followed by the inherited LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
                new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR};
    }
}
