/*
 * A workflow action that copies one directory to another location through
 * FileCopier.copyDirectory. The workflow fills directory, destinationDirectory and copy through
 * the setters, which match the first three entries in DESCRIPTORS, and then calls execute, which
 * reads those fields. Both path setters must therefore have run before execute. The third argument
 * passed to copyDirectory is true only when copy equals DIRECTORY_AND_CONTENTS. All label, choice
 * and message strings are built at class load by the class-local unscramble helper.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction extends AbstractAction {
    /**
     * CONTENTS and DIRECTORY_AND_CONTENTS must stay above DESCRIPTORS. Static fields initialize in
     * textual order, and these values come from a method call rather than being compile-time
     * constants, so moving them lower would put nulls into the ChoiceField.
     */
    private static final String CONTENTS = unscramble(scramble(""));
    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final String DIRECTORY_AND_CONTENTS = unscramble(scramble(""));

    /**
     * Entries are in display order: source directory, destination directory, copy mode, then the
     * logging descriptor shared from AbstractAction.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(scramble("")), true,  new DirectoryField()),
        new PropertyDescriptor(unscramble(scramble("")), true,  new DirectoryField()),
        new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{
            DIRECTORY_AND_CONTENTS, CONTENTS
        })),
        LOG_ACTION_DESCRIPTOR
    };
    /**
     * Holds the selected choice text. Only execute reads it, through an equals call on
     * DIRECTORY_AND_CONTENTS, so null or any unlisted value counts as not DIRECTORY_AND_CONTENTS.
     */
    private String copy;
    private String destinationDirectory;
    private String directory;

    public CopyDirectoryAction() {
    }

    // ~--- get methods --------------------------------------------------------

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }

    public String getCopy() {
        return copy;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public String getDirectory() {
        return directory;
    }

    // ~--- set methods --------------------------------------------------------

    public void setCopy(String copy) {
        this.copy = copy;
    }

    public void setDestinationDirectory(String string) {
        // Both path setters check their value with Assert.isValidString before storing it, while
        // setCopy stores its value without a check.
        Assert.isValidString(string);
        destinationDirectory = string;
    }

    public void setDirectory(String string) {
        Assert.isValidString(string);
        directory = string;
    }

    @Override
    protected void execute() throws Exception {
        // Relative paths resolve against the JVM working directory, and getAbsolutePath in the
        // message shows the resolved form.
        File dir = new File(directory);
        File todir = new File(destinationDirectory);
        FileCopier fileCopier = new FileCopier();
        fileCopier.copyDirectory(dir, todir, DIRECTORY_AND_CONTENTS.equals(copy));
        resultMessage = decodedStrings[0] + dir.getAbsolutePath() + decodedStrings[1];
    }

    /**
     * Static initializers run at class load, so this array is filled before any execute call even
     * though it is declared below execute.
     */
    private static final String[] decodedStrings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * toCharArray returns a fresh array, so unscramble can rewrite it in place. Only a
     * one-character input has that character XORed with 27; empty or longer input comes back
     * unchanged.
     */
    private static char[] scramble(final String desc) {
        char[] value = desc.toCharArray();

        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 27);
        }

        return value;
    }

    /**
     * Each char is XORed with a key chosen by its index mod 5. For example, index 7 gives 7 % 5 =
     * 2 and uses 44. The result is interned, so equal strings share one instance.
     */
    private static String unscramble(final char[] value) {
        for (int i = 0, l = value.length; i < l; i++) {
            char c = value[i];
            int j = i % 5;

            if (j == 0) {
                value[i] = (char) (c ^ 122);
            } else if (j == 1) {
                value[i] = (char) (c ^ 72);
            } else if (j == 2) {
                value[i] = (char) (c ^ 44);
            } else if (j == 3) {
                value[i] = (char) (c ^ 113);
            } else {
                value[i] = (char) (c ^ 27);
            }
        }

        return new String(value).intern();
    }
}
