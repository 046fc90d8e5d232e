/*
 * Deletes files, and optionally emptied directories, beneath one configured directory as a
 * workflow action. execute builds a case-insensitive name filter, or a match-all PositiveRegex
 * when the pattern is blank, and a FileCopier that filters by age only when the limit is positive.
 * deleteFiles and deleteDirectory then walk the tree together. They share deletedFileCount, which
 * execute resets first and formats into resultMessage at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import java.io.File;

public class DeleteFilesAction extends AbstractAction {

    /**
     * Receives the deleted count as an Integer and then the root's absolute path, in that order,
     * so its placeholders must accept those two values.
     */
    private static final String resultFormat = unscramble( scramble( "" ) );

    /**
     * getPropertyDescriptors hands out this same array to every caller, not a copy, and the last
     * entry is the inherited log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor( unscramble( scramble( "" ) ), true, new DirectoryField()),
                                                                                     new PropertyDescriptor( unscramble( scramble( "" ) ), false ),
                                                                                     new PropertyDescriptor( unscramble( scramble( "" ) ), true, new BooleanField( false ) ),
                                                                                     new PropertyDescriptor( unscramble( scramble( "" ) ), true, new IntegerField( 0, 0, 65535, 1 ) ),
                                                                                     new PropertyDescriptor( unscramble( scramble( "" ) ), true, new BooleanField( false ) ),
                                                                                     new PropertyDescriptor( unscramble( scramble( "" ) ), true, new BooleanField( false ) ),
                                                                                     LOG_ACTION_DESCRIPTOR};

    private static final String DESCRIPTION = unscramble( scramble( "" ) );
    private String directory;
    private String regularExpression;
    private boolean deleteEmptyDirectories;
    private boolean recursive;
    private int deleteFilesOlderThan = 0;
    /**
     * When true, empty directories directly inside the configured directory are kept and only
     * deeper ones can be removed; see deleteDirectory.
     */
    private boolean isUserDirectory = false;
    /**
     * Counts removed files and removed directories together for the current execute run.
     */
    private int deletedFileCount;

    public void setDeleteEmptyDirectories(boolean deleteEmptyDirectories) {
        this.deleteEmptyDirectories = deleteEmptyDirectories;
    }

    public boolean getDeleteEmptyDirectories() {
        return deleteEmptyDirectories;
    }

    public void setDeleteFilesOlderThan( int deleteFilesOlderThan ) {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    public int getDeleteFilesOlderThan() {
        return deleteFilesOlderThan;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setIsUserDirectory( boolean isUserDirectory ) {
        this.isUserDirectory = isUserDirectory;
    }

    public boolean getIsUserDirectory() {
        return isUserDirectory;
    }

    public void setRecursive( boolean recursive ) {
        this.recursive = recursive;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    @Override
    public void execute() throws Exception {
        deletedFileCount = 0;

        File toDelete = new File( directory );
        // Blank means empty after trim. A real pattern is later tested against each file's name
        // only, not its path.
        Regex regex = isEmptyRegularExpression() ? new PositiveRegex() : new JDKRegexFactory().setCaseInsensetiveCompilation().create( regularExpression );

        FileCopier d = new FileCopier();
        // A limit of 0 or less leaves the FileCopier without any age settings, so every name match
        // goes to d.delete.
        if (deleteFilesOlderThan > 0) {
            d.setMaxAge( deleteFilesOlderThan );
            d.setFilterByAge( true );
        }

        // The root is walked with userDirectory false, so its direct subdirectories are the ones
        // isUserDirectory protects.
        deleteFiles( toDelete, false, regex, d );
        resultMessage = String.format( resultFormat, Integer.valueOf( deletedFileCount ), toDelete.getAbsolutePath() );
    }

    /**
     * Recursing before the emptiness check lets a tree emptied in this run be removed bottom-up.
     * Example with recursive, deleteEmptyDirectories and isUserDirectory all true: root/a/b holds
     * only matching files. b is emptied and then deleted, because it was reached with
     * userDirectory true. a is now empty but is kept, because it was reached with false. Without
     * recursive, a directory is removed only if it was already empty.
     */
    private void deleteDirectory( File directory, boolean userDirectory, Regex regex, FileCopier d ) throws Exception {
        if (recursive) {
            deleteFiles( directory, true, regex, d );
        }
        // Short-circuit order matters: delete() runs only after the other conditions pass, and the
        // count rises only if it succeeded.
        if (deleteEmptyDirectories && directory.listFiles().length == 0 &&
            (!isUserDirectory || userDirectory) &&
            directory.delete() ) {
            deletedFileCount++;
        }

    }

    /**
     * A blank pattern skips the match, in line with the PositiveRegex chosen in execute. A true
     * result means d.delete returned without throwing, and the caller counts it.
     */
    private boolean deleteFile( File entry, Regex regex, FileCopier d ) throws Exception {
        if (!isEmptyRegularExpression() && !regex.matches( entry.getName() )) {
            return false;
        }
        
        d.delete( entry );
        return true;
    }

    /**
     * This method does not descend by itself. Subdirectories go to deleteDirectory, which calls
     * back here only when recursive is set.
     */
    private void deleteFiles( File directory, boolean userDirectory, Regex regex, FileCopier d ) throws Exception {
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirectory( file, userDirectory, regex, d );
            }
            else if (deleteFile( file,  regex, d )) {
                deletedFileCount++;
            }

        }
    }

    private boolean isEmptyRegularExpression() {
        return regularExpression.trim().length() == 0;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] scramble(String original) {
        char[] chars = original.toCharArray();
        // Only a one-character input changes here; it is XORed with the same value that unscramble
        // uses at key index 4. toCharArray returns a fresh array, so the source string is
        // untouched.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2f);
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key and interns the result.
    private static String unscramble(char[] scrambled) {
        // Each character is XORed in place with the key picked by i % 5, so indexes 0, 5 and 10
        // share a key. intern returns the pooled instance for equal results.
        int i = 0;
        for (int length = scrambled.length; length > i; i++) {
            char key;
            switch ( i % 5 ) {
                case 0:
                    key = (char) 16;
                    break;
                case 1:
                    key = (char) 50;
                    break;
                case 2:
                    key = (char) 106;
                    break;
                case 3:
                    key = (char) 114;
                    break;
                default:
                    key = (char) 47;
            }
            scrambled[i] = (char) (scrambled[i] ^ key);
        }
        return new String(scrambled).intern();
    }

}
