package com.elrorio.inet.events;

/**
 * A directory was removed: its name and the directory it was in.
 */
public class DeleteDirectoryEvent extends StatusEvent {

    private final String directory;

    private final String parent;

    public DeleteDirectoryEvent(Object source, String directory, String parent) {
        super(source, directory);
        this.directory = directory;
        this.parent = parent;
    }

    public String getDirectory() {
        return directory;
    }

    public String getParent() {
        return parent;
    }
}
