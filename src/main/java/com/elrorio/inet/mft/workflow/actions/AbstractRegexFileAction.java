/*
 * A local-file action that lists the files in directory accepted by a FileRegexFilter built from
 * regularExpression. It hands those files, with the destination directory, to a subclass's
 * performAction. execute fails before any subclass work when the source is not a directory or
 * cannot be listed. Messages and property names come from literals run through this class's
 * scramble and unscramble at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.FileRegexFilter;
import com.elrorio.util.regex.JDKRegexFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AbstractRegexFileAction extends AbstractAction {

    /**
     * Indexes 2 and 1 wrap the absolute path in the missing-directory message, and index 0 is the
     * listing-failure message.
     */
    private static final String[] messages = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};

    /**
     * Exposes three properties, the first and third with a DirectoryField, plus the shared
     * LOG_ACTION_DESCRIPTOR. getPropertyDescriptors returns this static array itself, so every
     * caller shares one instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
        new PropertyDescriptor(unscramble(scramble("")), true),
        new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
        LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Each setter checks its value with Assert.isValidString, and execute reads these fields
     * directly. A null directory makes new File throw NullPointerException.
     */
    private String directory;
    private String regularExpression;
    private String destinationDirectory;

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String findDirectory) {
        Assert.isValidString(findDirectory);
        directory = findDirectory;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRegularExpression(String value) {
        Assert.isValidString(value);
        regularExpression = value;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }


    public void setDestinationDirectory(String value) {
        Assert.isValidString(value);
        destinationDirectory = value;
    }

    /**
     * Final, so subclasses customise only performAction. listFiles returns null on an I/O error,
     * which becomes an IOException. No matches still reach performAction as a zero-length array,
     * and the destination is wrapped in a File without any check here.
     */
    @Override
    protected final void execute() throws Exception {
        final File dir = new File(directory);
        if (!dir.isDirectory()) {
            throw new FileNotFoundException(messages[2] + dir.getAbsolutePath() +messages[1]);
        }
        File[] files = dir.listFiles(createFilter(regularExpression));
        if (files == null) {
            throw new IOException(messages[0]);
        }
        performAction(files, new File(destinationDirectory));
    }

    protected abstract void performAction(File[] files, File destinationDir) throws Exception;

    /**
     * Joins absolute paths with separator between entries and none after the last, so files /x/a,
     * /x/b and /x/c with ";" give "/x/a;/x/b;/x/c". An empty array gives an empty string, and a
     * nonzero flowFlag stops after the first path.
     */
    protected String getFilePathes(File[] files, String separator) {
        int flag = AbstractRemoteAction.flowFlag;
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = files.length; i < len; i++) {
            sb.append(files[i].getAbsolutePath());
            if (i < len - 1) {
                sb.append(separator);
            }
            if (flag != 0) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * A null or invalid expression yields the no-argument FileRegexFilter. Otherwise the JDK
     * factory compiles the pattern, and any CreationException propagates out of execute.
     */
    private FileRegexFilter createFilter(String regularExpression) throws CreationException {
        return StringTools.isValidString(regularExpression)
            ? new FileRegexFilter((new JDKRegexFactory()).create(regularExpression))
            : new FileRegexFilter();
    }

    /**
     * Because unscramble also masks index 0, single-character literals end with a net mask of 0x43
     * ^ 0x42 = 0x01.
     */
    private static char[] scramble(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;//'C'
        }
        return chars;
    }

    /**
     * Applies the five-mask cycle to the array in place; for example, index 6 gives 6 % 5 = 1 and
     * mask 0x7C.
     */
    private static String unscramble(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            switch (i % 5) {
                case 0: input[i] ^= 0x42; break;//'B'
                case 1: input[i] ^= 0x7C; break;//'|'
                case 2: input[i] ^= 0x5D; break;//']'
                case 3: input[i] ^= 0x07; break;//7
                default: input[i] ^= 0x43; break;//'C'
            }
        }
        return new String(input).intern();
    }
}
