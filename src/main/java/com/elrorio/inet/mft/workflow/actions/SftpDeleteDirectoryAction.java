/*
 * Deletes a remote directory over SFTP, with settings supplied through bean setters and described
 * by the static DESCRIPTORS table. execute gets a client from createSftp and connects. In
 * recursive mode it hands the whole removal to deleteDir. Otherwise it changes into the directory,
 * lists it, deletes plain files if anything is there, and removes the directory only when a fresh
 * listing counts as empty under isEmptyDir. The finally block disconnects and closes the session
 * whether or not deletion succeeded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.RemoteFile2;
import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class SftpDeleteDirectoryAction extends AbstractSshAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String remoteDirectory;
    /**
     * Starts as true, the same default given to the BooleanField entry in DESCRIPTORS, so a fresh
     * action deletes recursively.
     */
    private boolean recursive = true;

    static {
        DESCRIPTION = decode("");

        // Each entry describes one configurable property with a name, a boolean flag and, for
        // some, a typed field. The shared LOG_ACTION_DESCRIPTOR from the superclass closes the
        // list.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), false, new PasswordField()),
                new PropertyDescriptor(decode(""), false, new FileField()),
                new PropertyDescriptor(decode(""), false, new PasswordField()),
                new PropertyDescriptor(decode(""), true),
                new PropertyDescriptor(decode(""), true, new BooleanField(true)),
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

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return this.recursive;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        RemoteFileClient sftp = createSftp();
        try {
            sftp.connect();
            if (recursive) {
                // recursive is always true on this branch, so the client is asked to remove the
                // directory together with its contents.
                sftp.deleteDir(remoteDirectory, recursive);
            } else {
                // The current directory is saved so it can be restored before deleteDir.
                // remoteDirectory is then resolved from the same place setDir resolved it, not
                // from inside the directory being removed.
                String startDir = sftp.getDir();
                sftp.setDir(remoteDirectory);
                // This listing is read after setDir, so it shows the target directory's entries.
                boolean deleteDir = isEmptyDir(sftp.getDirListing());
                if (deleteDir) {
                    sftp.setDir(startDir);
                    sftp.deleteDir(remoteDirectory, recursive);
                } else {
                    // When entries remain, only plain files are removed, and the directory itself
                    // goes only if nothing else is left.
                    deleteDirectoryContents(sftp, startDir);
                }
            }
            // Set only after the try body finishes without an exception.
            resultMessage = decode("") + remoteDirectory + decode("");
        } finally {
            // Runs after both success and failure, so the connection and its session are released
            // either way.
            sftp.disconnect();
            IOTools.close(sftp.getSession());
        }
    }

    /**
     * Expects the client's current directory to be remoteDirectory. Each non-directory entry is
     * deleted by its bare name, relative to that directory. Subdirectories are never touched, so
     * if one remains the directory is left in place and no exception is raised here.
     */
    private void deleteDirectoryContents(RemoteFileClient sftp, String startDir) throws Exception {
        for (Enumeration entries = sftp.getDirListing(); entries.hasMoreElements(); ) {
            RemoteFile2 entry = (RemoteFile2) entries.nextElement();
            if (!entry.isDirectory()) {
                sftp.deleteFile(entry.getName());
            }
        }

        // A new listing is fetched because the first enumeration has already been consumed and
        // files have been removed since.
        if (isEmptyDir(sftp.getDirListing())) {
            sftp.setDir(startDir);
            sftp.deleteDir(remoteDirectory, recursive);
        }
    }

    /**
     * Returns false at the first entry whose name is neither the empty string nor the second
     * skipped name. An empty enumeration, or one holding only those names, yields true. The
     * enumeration is consumed.
     */
    private boolean isEmptyDir(Enumeration entries) throws Exception {
        while (entries.hasMoreElements()) {
            String fileName = ((RemoteFile2) entries.nextElement()).getName();
            if (!fileName.equals("") && !fileName.equals(decode(""))) {
                return false;
            }
        }
        return true;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decode(String s) {
        // Each char is XORed with one of five keys chosen by its index mod 5. A one-char input is
        // XORed once more beforehand. The output keeps the input's length.
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x25);
        }

        for (int j = 0; j < chars.length; j++) {
            switch (j % 5) {
                case 0:
                    chars[j] = (char)(chars[j] ^ '.');
                    break;
                case 1:
                    chars[j] = (char)(chars[j] ^ '\033');
                    break;
                case 2:
                    chars[j] = (char)(chars[j] ^ '\001');
                    break;
                case 3:
                    chars[j] = (char)(chars[j] ^ '$');
                    break;
                default:
                    chars[j] = (char)(chars[j] ^ '%');
                    break;
            }
        }

        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }
}
