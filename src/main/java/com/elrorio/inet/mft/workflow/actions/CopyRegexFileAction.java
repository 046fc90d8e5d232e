/*
 * A copy variant of AbstractRegexFileAction that supplies only a description and performAction.
 * performAction takes an array of files and a destination directory and hands the whole array to
 * FileCopier.copyFiles in one call. Afterwards it builds resultMessage from the paths it was
 * given.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;

import java.io.File;

public class CopyRegexFileAction extends AbstractRegexFileAction {
    private static final String DESCRIPTION = unscramble(scramble(""));

    public CopyRegexFileAction() {
    }

    // ~--- get methods --------------------------------------------------------

    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    protected void performAction(File[] filesToTransfer, File destDir) throws Exception {
        FileCopier fileCopier = new FileCopier();

        fileCopier.copyFiles(filesToTransfer, destDir);
        // getFilePathes, inherited from the parent, receives decodedStrings[0] as its second
        // argument. decodedStrings[2] opens the message and decodedStrings[1] closes it.
        resultMessage = decodedStrings[2] + getFilePathes(filesToTransfer, decodedStrings[0]) + decodedStrings[1];
    }

    private static final String[] decodedStrings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * Returns a fresh array. Only a one-character input has its character XORed with 53.
     */
    private static char[] scramble(final String desc) {
        char[] value = desc.toCharArray();

        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 53);
        }

        return value;
    }

    /**
     * The key cycles with index mod 5. For example, index 5 wraps to j = 0 and uses 81. The array
     * is changed in place and the resulting string is interned.
     */
    private static String unscramble(final char[] value) {
        for (int i = 0, l = value.length; i < l; i++) {
            char c = value[i];
            int j = i % 5;

            if (j == 0) {
                value[i] = (char) (c ^ 81);
            } else if (j == 1) {
                value[i] = (char) (c ^ 75);
            } else if (j == 2) {
                value[i] = (char) (c ^ 89);
            } else if (j == 3) {
                value[i] = (char) (c ^ 71);
            } else {
                value[i] = (char) (c ^ 53);
            }
        }

        return new String(value).intern();
    }
}
