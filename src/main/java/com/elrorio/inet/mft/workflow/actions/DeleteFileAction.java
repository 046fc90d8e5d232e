/*
 * A workflow action that deletes one file at a configured path with File.delete. execute throws an
 * IOException carrying the absolute path whenever delete returns false. Otherwise it records a
 * result message. setFile must be called before execute.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class DeleteFileAction extends AbstractAction {
    private static final String DESCRIPTION = unscramble(scramble(""));

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Set only through setFile, after an Assert.isValidString check. new File(null) in execute
     * would throw NullPointerException.
     */
    private String file;

    public DeleteFileAction() {
    }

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

    // ~--- set methods --------------------------------------------------------

    public void setFile(String string) {
        Assert.isValidString(string);
        file = string;
    }

    @Override
    protected void execute() throws Exception {
        File resource = new File(file);

        // File.delete returns false both for a missing path and for a refused deletion, so both
        // cases end in the same IOException. It also removes an empty directory.
        if (!resource.delete()) {
            throw new IOException(decodedStrings[1] + resource.getAbsolutePath());
        }

        // decodedStrings[0] and [2] frame the success message. Entry [1] is used only as the error
        // prefix.
        resultMessage = decodedStrings[0] + resource.getAbsolutePath() + decodedStrings[2];
    }

    private static final String[] decodedStrings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * Returns a fresh array. Only a one-character input has its character XORed with 8.
     */
    private static char[] scramble(final String desc) {
        char[] value = desc.toCharArray();

        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 8);
        }

        return value;
    }

    /**
     * The key is chosen by index mod 5. For example, index 1 uses 70. The array is changed in
     * place and the result is interned.
     */
    private static String unscramble(final char[] value) {
        for (int i = 0, l = value.length; i < l; i++) {
            char c = value[i];
            int j = i % 5;

            if (j == 0) {
                value[i] = (char) (c ^ 112);
            } else if (j == 1) {
                value[i] = (char) (c ^ 70);
            } else if (j == 2) {
                value[i] = (char) (c ^ 15);
            } else if (j == 3) {
                value[i] = (char) (c ^ 54);
            } else {
                value[i] = (char) (c ^ 8);
            }
        }

        return new String(value).intern();
    }
}
