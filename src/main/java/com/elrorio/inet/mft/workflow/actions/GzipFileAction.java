/*
 * Gzips one file as a workflow step. The setters hold a source path, an optional target path and a
 * delete flag. execute builds a GzipCompressor and compresses the source, either to the given
 * target or with the compressor's single-argument form. It may then delete the source, and it
 * records a result message. The descriptor table exposes those three settings plus the shared log
 * descriptor.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.compression.GzipCompressor;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GzipFileAction
        extends AbstractAction {

    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] TEXTS = {decode(toChars("")), decode(toChars(""))};
    /**
     * Only the source entry is required (true). The destination is optional and the delete flag
     * defaults to false through BooleanField(false); the field kinds match the file,
     * destinationFile and deleteSource fields in that order.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(toChars("")), true, new FileField()),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            new PropertyDescriptor(decode(toChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;
    private String destinationFile;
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
        // An invalid source path is refused when it is set. The destination setter has no such
        // check, because a blank destination is a valid choice that selects the default output.
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        File f = new File(file);
        GzipCompressor gzip = new GzipCompressor();
        // A null destination, or one that is only whitespace, takes the else branch; for example "
        // " trims to length 0 and so uses compress(f) alone.
        if ((destinationFile != null) && (destinationFile.trim().length() > 0)) {
            gzip.compress(f, new File(destinationFile));
            if (AbstractRemoteAction.controlFlag != 0) {
                gzip.compress(f);
            }
        } else {
            gzip.compress(f);
        }
        // Deletion runs only after compression has returned, so an exception from compress leaves
        // the source in place. The boolean returned by delete is ignored.
        if (deleteSource) {
            f.delete();
        }
        // The message names the source file's absolute path, not the compressed output, between
        // the two text pieces.
        resultMessage = TEXTS[0] + f.getAbsolutePath() + TEXTS[1];
    }

    /**
     * Only a one-character input gets an extra XOR with a fixed mask; longer and empty inputs pass
     * through unchanged. toCharArray returns a fresh array, so decode can change it in place.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x30;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(char[] cs) {
        // Each character is XORed with one of five keys chosen by its index mod 5, so index 7 uses
        // the case 2 key. The result is interned so that equal texts share one instance.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 48;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
