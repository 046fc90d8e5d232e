/*
 * Packs a directory tree into a tar archive using the ustar format, then optionally deletes the
 * source tree. The workflow engine sets the properties through the setters listed by the
 * descriptors and then calls execute. execute runs three steps in a fixed order: it picks the
 * archive path, writes every entry, and only then deletes the source. The deletion runs after the
 * archive stream is closed, so a failed write throws before anything is removed.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.EntryTools;
import com.elrorio.util.tar.TarOutputStream;
import com.elrorio.util.tar.ustar.UstarCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

public class TarDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(toChars(""));
    /**
     * The second constructor argument is true only for the directory entry, so only that one is
     * flagged; the last entry is the log descriptor shared through AbstractAction.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(unscramble(toChars("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(toChars("")), false, new FileField()),
            new PropertyDescriptor(unscramble(toChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    private String directory;
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        // Rejects an unusable directory path at configuration time instead of failing later inside
        // execute.
        Assert.isValidString(directory);
        this.directory = directory;
    }

    private String destination;
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    private boolean deleteSource;
    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        File directory = new File(this.directory);
        // The archive path is resolved before any entries are written, so the output file is
        // created once up front.
        File archiveFile = getArchiveFile(directory);
        archiveFiles(directory, archiveFile);
        deleteSource(directory);
        resultMessage = unscramble(toChars("")) + directory.getAbsolutePath() + unscramble(toChars(""));
    }

    private void archiveFiles(File directory, File archiveFile) throws IOException {
        // The shared flag is read once into a local, so changes made to it while the archive is
        // being written do not affect this call.
        int flag = AbstractRemoteAction.controlFlag;
        TarOutputStream tarStream = new TarOutputStream(new FileOutputStream(archiveFile), true);
        // Entry names are encoded with the JVM's default charset, so the same tree can produce
        // different header bytes on hosts with different defaults.
        DataCodec codec = new UstarCodec(Charset.defaultCharset().name());
        try {
            // The empty second argument is passed as the base for entry names within the tree.
            Iterator iterator = EntryTools.entriesForFile(directory, "").iterator();
            do {
                // The loop leaves through this return once the iterator is exhausted; an empty
                // entry list still closes the stream through the finally block.
                if (!iterator.hasNext()) {
                    return;
                }
                codec.write((Entry) iterator.next(), tarStream);
            } while (flag == 0);
        } finally {
           // Closes the archive even if an entry fails to encode, so the file handle is always
           // released.
           IOTools.close(tarStream);
        }
    }

    private void deleteSource(File directory) {
        if (!deleteSource) { return; }
        // The true argument is passed to FileTools.delete with the directory itself, so the tree
        // is removed after it has been archived.
        FileTools.delete(directory, true);
    }

    public File getArchiveFile(File directory) {
        // An explicit destination is used only when it is a valid string; otherwise the archive
        // sits beside the source directory.
        if (StringTools.isValidString(destination)) {
            return new File(destination);
        }
        // The suffix is appended to the directory's path string, so a directory at /data/in yields
        // an archive whose path starts with /data/in.
        return new File(directory + unscramble(toChars("")));
    }

    // Prepares a masked string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is masked here with 0x14; longer inputs pass through
        // unchanged, and the result is a fresh array that unscramble may overwrite.
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating XOR key.
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five over the character index; for example, index 7 gives
            // 7 % 5 = 2, so it uses key 106.
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The array is XORed in place and the resulting string is interned, so equal results share
        // one instance.
        return new String(chars).intern();
    }

}
