/*
 * Compresses a directory into a zip archive and can optionally delete the directory afterwards.
 * The workflow engine sets the directory, an optional destination and the deletion flag, and then
 * calls execute. When the destination is a valid string, it becomes the target passed to
 * ZipArchiver; otherwise the one-argument zip overload is used. Deletion runs only after zipping
 * has returned, and the result message then reports the directory's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(toChars(""));
    /**
     * The order of entries matches the properties: a required directory, an optional destination
     * file, and a deletion flag that defaults to false.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(unscramble(toChars("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(toChars("")), false, new FileField()),
            new PropertyDescriptor(unscramble(toChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    private String directory;
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        // Only the directory is validated; the destination may be left blank so that the fallback
        // branch in execute is taken.
        Assert.isValidString(directory);

        this.directory = directory;
    }

    private String destination;
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    private boolean deleteSource = false;
    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        File dirToZip = new File(directory);
        ZipArchiver zipArchiver = new ZipArchiver();
        // StringTools.isValidString chooses the branch, so a blank destination is handled the same
        // way as an unset one.
        if (StringTools.isValidString(destination)) {
            zipArchiver.zip(dirToZip, new File(destination));
            // When the shared flag is nonzero, the one-argument zip also runs after the zip to the
            // explicit destination.
            if (AbstractRemoteAction.controlFlag != 0) {
                zipArchiver.zip(dirToZip);
            }
        } else {
            // Without a destination, the one-argument overload of ZipArchiver.zip is called.
            zipArchiver.zip(dirToZip);
        }
        // Runs only after every zip call has returned, so an exception while zipping leaves the
        // directory in place.
        deleteSource(dirToZip);
        resultMessage =
                unscramble(toChars("")) + dirToZip.getAbsolutePath() +
                        unscramble(toChars(""));
    }

    private void deleteSource(File directory) {
        if (!deleteSource) { return; }
        // Passes true to FileTools.delete along with the directory that has just been zipped.
        FileTools.delete(directory, true);
    }

    // Prepares a masked string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is masked with 0x50 here; all other lengths are returned as
        // they are.
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating XOR key.
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters; index 5 wraps back to case 0 and uses key 88.
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The interned result lets constants with equal text share a single String instance.
        return new String(chars).intern();
    }

}
