/*
 * Event pairing a source with the old and new File of a move; LineEndingConverter fires one per
 * conversion, passing the input file and the file it actually wrote.
 */
package com.elrorio;

import java.io.File;
import java.util.EventObject;

public class FileMoveEvent extends EventObject {
    // instance data
    private File oldFile;
    private File newFile;

    public FileMoveEvent(Object source, File oldFile, File newFile) {
        super(source);

        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    /**
     * @return file
     */
    public File getOldFile() {
        return oldFile;
    }

    /**
     * @return file
     */
    public File getNewFile() {
        return newFile;
    }
}
