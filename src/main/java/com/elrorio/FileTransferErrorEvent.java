package com.elrorio;

import java.io.File;
import java.util.EventObject;

/**
 * A local file operation broken off by an I/O error. The source is the file
 * operated on.
 */
public class FileTransferErrorEvent extends EventObject {

    private final File target;

    public FileTransferErrorEvent(File source, File target) {
        super(source);
        this.target = target;
    }

    public File getTarget() {
        return target;
    }
}
