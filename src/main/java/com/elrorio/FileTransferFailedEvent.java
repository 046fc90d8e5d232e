package com.elrorio;

import java.io.File;
import java.util.EventObject;

/**
 * A local file operation that did not take place (the file system refused it).
 * The source is the file operated on.
 */
public class FileTransferFailedEvent extends EventObject {

    private final File target;

    public FileTransferFailedEvent(File source, File target) {
        super(source);
        this.target = target;
    }

    public File getTarget() {
        return target;
    }
}
