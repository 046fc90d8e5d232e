package com.elrorio.inet.events;

/**
 * A directory was made: its name and the directory it is in.
 */
public class CreateDirectoryEvent extends StatusEvent {

    private final String directory;

    private final String parent;

    public CreateDirectoryEvent(Object source, String directory, String parent) {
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
