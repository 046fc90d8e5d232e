/*
 * A workflow action that deletes a directory, or only its contents, through FileCopier. The
 * workflow sets directory, the delete mode and an optional age limit. execute first turns a
 * positive age limit into FileCopier's age filter. It then calls deleteDirectory when delete
 * equals DIRECTORY_AND_CONTENTS, and deleteContents for any other value. The delete mode must be
 * set before execute, because execute calls equals on it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

public class DeleteDirectoryAction extends AbstractAction {
    /**
     * CONTENTS and DIRECTORY_AND_CONTENTS must stay declared above DESCRIPTORS. Static fields
     * initialize in textual order, and the ChoiceField would otherwise receive nulls.
     */
    private static final String CONTENTS = unscramble(scramble(""));
    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final String DIRECTORY_AND_CONTENTS = unscramble(scramble(""));

    /**
     * The age entry is the only one built with false as its second argument, and the only one
     * using an IntegerField.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
        new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{
            DIRECTORY_AND_CONTENTS, CONTENTS
        })),
        new PropertyDescriptor(unscramble(scramble("")), false, new IntegerField(0, 0, 65535, 1)),
        LOG_ACTION_DESCRIPTOR
    };
    private String directory;
    private String delete;
    /**
     * Passed to FileCopier.setMaxAge only when positive. Zero or a negative value leaves age
     * filtering off.
     */
    private int deleteFilesOlderThan;

    public DeleteDirectoryAction() {
    }

    // ~--- get methods --------------------------------------------------------

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDelete() {
        return delete;
    }

    public String getDirectory() {
        return directory;
    }

    public int getDeleteFilesOlderThan() {
        return deleteFilesOlderThan;
    }

    // ~--- set methods --------------------------------------------------------

    public void setDelete(String string) {
        // Unlike setDirectory, this setter stores the value without an Assert check.
        delete = string;
    }

    public void setDirectory(String string) {
        Assert.isValidString(string);
        directory = string;
    }

    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    @Override
    protected void execute() throws Exception {
        File dir = new File(directory);
        FileCopier fileCopier = new FileCopier();

        // For example, 0 skips both calls, while 30 turns the age filter on and passes 30 as the
        // maximum age.
        if (deleteFilesOlderThan > 0) {
            fileCopier.setFilterByAge(true);
            fileCopier.setMaxAge(deleteFilesOlderThan);
        }

        // delete is the receiver of equals here, so it must not be null when execute runs.
        if (delete.equals(DIRECTORY_AND_CONTENTS)) {
            fileCopier.deleteDirectory(dir);

            if (AbstractRemoteAction.flowFlag != 0) {
                fileCopier.deleteContents(dir);
            }
        } else {
            // Any mode other than DIRECTORY_AND_CONTENTS leaves the directory itself in place and
            // removes only its contents.
            fileCopier.deleteContents(dir);
        }

        // The absolute path shows where a relative configured path resolved against the working
        // directory.
        resultMessage = decodedStrings[0] + dir.getAbsolutePath() + decodedStrings[1];
    }

    private static final String[] decodedStrings = {
            unscramble(scramble("")),
            unscramble(scramble("")),
        };

    /**
     * Returns a fresh array. Only a one-character input has its character XORed with 9.
     */
    private static char[] scramble(final String desc) {
        char[] value = desc.toCharArray();

        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 9);
        }

        return value;
    }

    /**
     * The key is chosen by index mod 5. For example, index 9 gives j = 4 and uses 9. The array is
     * changed in place and the result is interned.
     */
    private static String unscramble(final char[] value) {
        for (int i = 0, l = value.length; i < l; i++) {
            char c = value[i];
            int j = i % 5;

            if (j == 0) {
                value[i] = (char) (c ^ 51);
            } else if (j == 1) {
                value[i] = (char) (c ^ 27);
            } else if (j == 2) {
                value[i] = (char) (c ^ 25);
            } else if (j == 3) {
                value[i] = (char) (c ^ 5);
            } else {
                value[i] = (char) (c ^ 9);
            }
        }

        return new String(value).intern();
    }
}
