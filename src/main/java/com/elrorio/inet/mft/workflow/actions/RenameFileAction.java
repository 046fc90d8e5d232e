/*
 * Workflow action that renames or moves a single file to destinationFile with File.renameTo. When
 * that call returns false, execute raises an IOException naming the source; otherwise it records a
 * result message. Both paths are checked with Assert.isValidString as they are set, and execute
 * adds no checks of its own.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class RenameFileAction extends AbstractAction {
    private static final String DESCRIPTION = unscramble(scramble(""));

    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * Two file-typed entries, both passing true as second argument, followed by the shared log
     * descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;
    /**
     * Unset until setDestinationFile runs; new File(null) in execute would then throw
     * NullPointerException.
     */
    private String destinationFile;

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
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        File from = new File(file);
        // A false return is renameTo's only failure signal. Depending on the platform, it can fail
        // when the target already exists or lies on another file system.
        if (!from.renameTo(new File(destinationFile))) {
            throw new IOException(strings[2] + from.getAbsolutePath());
        }
        // The index order is reversed: strings[1] precedes the path and strings[0] follows it,
        // while the failure path above uses only strings[2].
        resultMessage = strings[1] + from.getAbsolutePath() + strings[0];
    }

    // First step of decoding an obfuscated string constant.
    private static char[] scramble(String string) {
        char[] originalChars = string.toCharArray();
        if (originalChars.length == 1) {
            // A single-char input is XORed with 0x1f; other lengths are left unchanged.
            originalChars[0] ^= 0x1f;
        }
        return originalChars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String unscramble(char[] originalChars) {
        for (int i = 0, originalCharsLength = originalChars.length; i < originalCharsLength; i++) {
            char saveChar = originalChars[i];
            int scrambleValue;
            // For i = 4 the key is 31, and for i = 9 it is also 31, since 9 % 5 = 4.
            switch (i % 5) {
                case 1:
                    scrambleValue = 63;
                    break;
                case 2:
                    scrambleValue = 8;
                    break;
                case 3:
                    scrambleValue = 27;
                    break;
                case 4:
                    scrambleValue = 31;
                    break;
                default:
                    scrambleValue = 118;
            }
            originalChars[i] = (char) (saveChar ^ scrambleValue);
        }
        return new String(originalChars).intern();
    }

}
