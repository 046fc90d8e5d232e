/*
 * Workflow action that moves a directory to a new path with File.renameTo. Both paths come through
 * setters checked with Assert.isValidString. execute turns a false result from renameTo into an
 * IOException naming the source, and on success stores a result message built around the old
 * location.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class RenameDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(scramble(""));

    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * Two directory-typed entries plus the shared log descriptor; getPropertyDescriptors returns
     * this same array on every call.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Stays null until setDirectory is called; execute would then fail with NullPointerException
     * from new File(null).
     */
    private String directory;
    private String destination;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    @Override
    protected void execute() throws Exception {
        File from = new File(directory);
        // renameTo signals failure by returning false rather than throwing. Its outcome is
        // platform-dependent, for example across file systems or when the target exists, hence the
        // explicit check.
        if (!from.renameTo(new File(destination))) {
            throw new IOException(strings[1] + from.getAbsolutePath());
        }
        // from still holds the original path, so the message shows where the directory was, not
        // where it went.
        resultMessage = strings[0] + from.getAbsolutePath() + strings[2];
    }

    // First step of decoding an obfuscated string constant.
    private static char[] scramble(String string) {
        char[] originalChars = string.toCharArray();
        if (originalChars.length == 1) {
            originalChars[0] ^= 0x6c;
        }
        return originalChars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String unscramble(char[] originalChars) {
        for (int i = 0, originalCharsLength = originalChars.length; i < originalCharsLength; i++) {
            char saveChar = originalChars[i];
            int scrambleValue;
            // i % 5 selects the key: i = 6 gives 1 and so key 11.
            switch (i % 5) {
                case 1:
                    scrambleValue = 11;
                    break;
                case 2:
                    scrambleValue = 127;
                    break;
                case 3:
                    scrambleValue = 121;
                    break;
                case 4:
                    scrambleValue = 108;
                    break;
                default:
                    scrambleValue = 25;
            }
            originalChars[i] = (char) (saveChar ^ scrambleValue);
        }
        return new String(originalChars).intern();
    }

}
