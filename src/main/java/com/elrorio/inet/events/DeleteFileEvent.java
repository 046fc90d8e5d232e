package com.elrorio.inet.events;

/**
 * A file was deleted: its name and the directory it was in.
 */
public class DeleteFileEvent extends StatusEvent {

    private final String file;

    private final String parent;

    public DeleteFileEvent(Object source, String file, String parent) {
        super(source, file);
        this.file = file;
        this.parent = parent;
    }

    public String getFile() {
        return file;
    }

    public String getParent() {
        return parent;
    }
}
