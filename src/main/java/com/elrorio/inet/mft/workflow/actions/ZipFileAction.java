/*
 * Compresses a single file into a zip archive and can optionally delete the original afterwards.
 * The workflow engine sets the file, an optional destination and the deletion flag, and then calls
 * execute. A valid destination string becomes the explicit zip target; otherwise the one-argument
 * zip overload is used. Deleting the original happens only after zipping returns, and the result
 * message reports the file's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipFileAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(toChars(""));
    /**
     * Both path properties use FileField, but only the first one, the file to compress, is flagged
     * true.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(unscramble(toChars("")), true, new FileField()),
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

    private String file;
    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // Only the source path is validated; the destination stays optional so that execute can
        // fall back to the one-argument zip.
        Assert.isValidString(file);
        this.file = file;
    }

    private String destination;
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Defaults to false, so the original file is kept unless a caller opts in.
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
        File fileToZip = new File(this.file);
        ZipArchiver zipArchiver = new ZipArchiver();
        // A null or otherwise invalid destination sends execution to the one-argument zip overload
        // in the else branch.
        if (StringTools.isValidString(destination)) {
            zipArchiver.zip(fileToZip, new File(destination));
            // When the shared flag is nonzero, a second, one-argument zip of the same file follows
            // the zip to the explicit target.
            if (AbstractRemoteAction.controlFlag != 0) {
                zipArchiver.zip(fileToZip);
            }
        } else {
            zipArchiver.zip(fileToZip);
        }
        if (deleteSource) {
            // File.delete removes just this one file, and its boolean result is not used.
            fileToZip.delete();
        }

        // getAbsolutePath resolves a relative input against the working directory when the message
        // is built.
        resultMessage = unscramble(toChars("")) + fileToZip.getAbsolutePath() +
                unscramble(toChars(""));
    }

    // Prepares a masked string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x23 before the cycling key is applied; other
            // lengths pass through unchanged.
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating XOR key.
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key index is i % 5; for example, index 4 and index 9 both fall to the default
            // case and use key 35.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
