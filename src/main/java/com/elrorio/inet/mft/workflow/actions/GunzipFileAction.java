/*
 * Decompresses one gzip archive into a destination directory through GzipArchiver, then deletes
 * the archive only when asked to. The source path and destination are validated with
 * Assert.isValidString when set, and the delete flag defaults to off. The result message names the
 * archive by its absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.GzipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GunzipFileAction extends AbstractAction
{
    private static final String DESCRIPTION =
        unscramble(scramble(""));

    // result message parts
    private static final String[] STRINGS = new String[] {
            unscramble(scramble("")),
            unscramble(scramble("")),
    };

    /**
     * Properties in listed order: the archive file, the destination directory, the delete flag,
     * and the inherited log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR,
    };

    // source archive
    private String file;

    // target directory for the decompressed files
    private String destinationDirectory;
    /**
     * Off unless set, so the archive is kept after extraction by default.
     */
    private boolean deleteSource = false;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute() throws Exception {
        File archiveFile = new File(file);
        File destinationFolder = new File(destinationDirectory);

        // Any exception from extraction propagates and skips the delete, so a failed extraction
        // never removes the archive.
        new GzipArchiver().extract(archiveFile, destinationFolder);
        if (deleteSource) {
            // The boolean result of delete is ignored, so an archive that cannot be removed still
            // leaves the action successful.
            archiveFile.delete();
        }

        // Built from the absolute path, so a relative file setting is reported in full.
        resultMessage = STRINGS[1] + archiveFile.getAbsolutePath() + STRINGS[0];
    }

    /**
     * Returns the characters as a new array, changing only a single-character input with one XOR;
     * its counterpart below XORs each position with a key chosen by index modulo five and interns
     * the result.
     */
    private static char[]
    scramble(String s) {
        char[] e = s.toCharArray();
        if (e.length == 1) {
            e[0] ^= 58;
        }
        return e;
    }

    // XORs each character with a five-value rotating key
    private static String unscramble(
    char[] e) { int j,  i=0; for   (j= e.length;j  > i; ++i) { char x=     e[i]; e[i] =
            ( char) (x ^(i %  5==0?117  : i %5 ==  1 ?  57  :i %5 ==
            2?42:   i % 5 == 3 ?                11 :      58)); }return       new       String(e).intern(); }
}
