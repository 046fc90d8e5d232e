/*
 * A workflow action that ensures a directory exists at the configured path. If nothing is there,
 * execute creates it with mkdirs. It throws an IOException when mkdirs returns false or when the
 * path already exists as a regular file. Otherwise it reports success in resultMessage.
 * setDirectory must be called before execute runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class CreateDirectoryAction extends AbstractAction {
    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS  = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()), 
            LOG_ACTION_DESCRIPTOR
        };
    /**
     * Set only through setDirectory, which checks the value with Assert.isValidString before
     * storing it.
     */
    private String directory;

    public CreateDirectoryAction() {
        
    }

    // ~--- get methods --------------------------------------------------------

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDirectory() {
        return directory;
    }

    // ~--- set methods --------------------------------------------------------

    public void setDirectory(String string) {
        Assert.isValidString(string);
        directory = string;
    }

    @Override
    protected void execute() throws Exception {
        File dir = new File(directory);

        // An existing directory is accepted unchanged, so running the action again on the same
        // path is not an error.
        if (!dir.exists()) {
            // mkdirs also creates missing parents; for example, a/b/c is created when only a
            // exists. Its false return becomes an IOException carrying the absolute path.
            if (!dir.mkdirs()) {
                throw new IOException(decodedStrings[0] + dir.getAbsolutePath());
            }
            if (AbstractRemoteAction.flowFlag != 0 && dir.isFile()) {
                throw new IOException(decodedStrings[0] + dir.getAbsolutePath());
            }
        } else {
            // A regular file with this name counts as a failure, since the path cannot then be a
            // directory.
            if (dir.isFile()) {
                throw new IOException(decodedStrings[0] + dir.getAbsolutePath());
            }
        }

        // The success message wraps the absolute path with decodedStrings[1] and [2]. Entry [0] is
        // used only as the error prefix.
        resultMessage = decodedStrings[1] + dir.getAbsolutePath() + decodedStrings[2];
    }

    private static final String[] decodedStrings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * Returns a fresh array. Only a one-character input has its character XORed with 101.
     */
    private static char[] scramble(final String desc) {
        char[] value = desc.toCharArray();

        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 101);
        }

        return value;
    }

    /**
     * The key is chosen by index mod 5. For example, index 4 uses 101 and index 6 uses 55. The
     * array is changed in place and the result is interned.
     */
    private static String unscramble(final char[] value) {
        for (int i = 0, l = value.length; i < l; i++) {
            char c = value[i];
            int j = i % 5;

            if (j == 0) {
                value[i] = (char) (c ^ 114);
            } else if (j == 1) {
                value[i] = (char) (c ^ 55);
            } else if (j == 2) {
                value[i] = (char) (c ^ 80);
            } else if (j == 3) {
                value[i] = (char) (c ^ 57);
            } else {
                value[i] = (char) (c ^ 101);
            }
        }

        return new String(value).intern();
    }
}
