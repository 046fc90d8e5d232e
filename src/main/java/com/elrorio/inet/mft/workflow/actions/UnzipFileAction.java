/*
 * Extracts a zip archive into a destination directory and can optionally delete the archive
 * afterwards. The workflow engine fills in the file path and directory path through the setters,
 * both of which must be valid strings, and then calls execute. The extraction is handed to
 * ZipArchiver. The archive is deleted only after unzip returns normally, so an exception during
 * extraction leaves the archive in place.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class UnzipFileAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(toChars(""));
    /**
     * The second constructor argument is true for the archive file and for the destination
     * directory, and false for the deletion flag.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(unscramble(toChars("")), true, new FileField()),
            new PropertyDescriptor(unscramble(toChars("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(toChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    private String file;
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // Rejects an invalid archive path as soon as it is set.
        Assert.isValidString(file);
        this.file = file;
    }

    private String destinationDirectory;
    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        // The destination is validated in the same way as the source, because execute uses it
        // without any further check.
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    /**
     * Defaults to false, so the archive is kept unless a caller opts in to deleting it.
     */
    private boolean deleteSource = false;
    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        File file = new File(this.file);
        File destinationDirectory = new File(this.destinationDirectory);
        ZipArchiver zipArchiver = new ZipArchiver();
        // Runs before the optional delete, so the archive survives any failure that unzip throws.
        zipArchiver.unzip(file, destinationDirectory);
        if (deleteSource) {
            // File.delete removes only the archive file, and its boolean result is not used, so
            // execution continues to the result message either way.
            file.delete();
        }

        // The message is built from the archive's absolute path, so a relative input is shown
        // resolved against the working directory.
        resultMessage =
                unscramble(toChars("")) + file.getAbsolutePath() +
                        unscramble(toChars(""));
    }

    // Prepares a masked string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR with 0x49; any other length is
            // returned unchanged.
            chars[0] ^= 0x49;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating XOR key.
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on i % 5; for example, index 3 selects key 21 and index 9 selects
            // key 73.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 73;
                    break;
            }
            // Each XOR result is cast back to char, which keeps it at 16 bits because both
            // operands fit in that width.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
