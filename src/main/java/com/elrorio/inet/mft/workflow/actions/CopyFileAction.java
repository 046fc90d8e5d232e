/*
 * A workflow action that copies a single file into a destination directory with
 * FileCopier.copyFile. The workflow fills file and destinationDirectory through the checked
 * setters, which mirror the two path entries in DESCRIPTORS. Then execute builds File objects from
 * those fields, copies, and sets resultMessage. Strings are built at class load by the class-local
 * unscramble helper.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction extends AbstractAction {
    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
        new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
        LOG_ACTION_DESCRIPTOR
    };
    /**
     * Must be set before execute, because new File(null) throws NullPointerException.
     */
    private String file;
    private String destinationDirectory;

    public CopyFileAction() {}

    // ~--- get methods --------------------------------------------------------

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    // ~--- set methods --------------------------------------------------------

    public void setFile(String string) {
        Assert.isValidString(string);
        file = string;
    }

    public void setDestinationDirectory(String string) {
        Assert.isValidString(string);
        destinationDirectory = string;
    }

    @Override
    protected void execute() throws Exception {
        File src = new File(file);
        File dest = new File(destinationDirectory);
        FileCopier fileCopier = new FileCopier();

        // Any exception from copyFile propagates out of execute, so resultMessage is assigned only
        // after a copy that returned normally.
        fileCopier.copyFile(src, dest);
        // decodedStrings[1] goes before the path and decodedStrings[0] after it, the reverse of
        // their declaration order.
        resultMessage = decodedStrings[1] + src.getAbsolutePath() + decodedStrings[0];
    }

    private static final String[] decodedStrings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * Returns a fresh array. Only a one-character input has its character XORed with 35.
     */
    private static char[] scramble(final String desc) {
        char[] value = desc.toCharArray();

        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 35);
        }

        return value;
    }

    /**
     * Each char is XORed with a key picked by index mod 5, rewriting the array in place. For
     * example, index 3 uses 105 and index 8 also gives j = 3. The result is interned.
     */
    private static String unscramble(final char[] value) {
        for (int i = 0, l = value.length; i < l; i++) {
            char c = value[i];
            int j = i % 5;

            if (j == 0) {
                value[i] = (char) (c ^ 3);
            } else if (j == 1) {
                value[i] = (char) (c ^ 93);
            } else if (j == 2) {
                value[i] = (char) (c ^ 3);
            } else if (j == 3) {
                value[i] = (char) (c ^ 105);
            } else {
                value[i] = (char) (c ^ 35);
            }
        }

        return new String(value).intern();
    }
}
