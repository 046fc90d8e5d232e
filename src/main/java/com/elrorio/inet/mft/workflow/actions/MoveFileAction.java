/*
 * Moves a single file into a destination directory as a workflow step, using FileCopier. The
 * descriptor table marks the source as a required file and the destination as a required
 * directory, and both setters validate their values. execute wraps the two paths in File objects
 * and calls move. It then records a message built from the source's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class MoveFileAction
        extends AbstractAction {

    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] TEXTS = {decode(toChars("")), decode(toChars(""))};
    /**
     * The descriptor order follows the two fields, with the shared log descriptor last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(decode(toChars("")), true, new FileField()),
        new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
        LOG_ACTION_DESCRIPTOR
    };

    private String file;
    private String destinationDirectory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // Setting an invalid path throws here, which keeps a rejected string from being stored for
        // new File in execute.
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute() throws Exception {
        File f = new File(file);
        // The destination is passed as given; whether it must already exist is decided inside
        // FileCopier.move.
        File dest = new File(destinationDirectory);
        new FileCopier().move(f, dest);
        // getAbsolutePath only formats the path string and does not read the disk, so it still
        // works after the source has been moved away.
        resultMessage = TEXTS[0] + f.getAbsolutePath() + TEXTS[1];
    }

    /**
     * A one-character string goes through two XORs: this mask, then decode's index-0 key. Longer
     * strings get only decode's keys.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x10;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(char[] cs) {
        // Each index is XORed with the key for index mod 5, so the sixth character (index 5) uses
        // the same key as the first.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 16;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
