package com.elrorio.inet.events;

/**
 * A file was renamed: old and new name, the directory, and when.
 */
public class RenameEvent extends BaseEvent {

    private final String from;

    private final String to;

    private final String directory;

    private final long time = System.currentTimeMillis();

    public RenameEvent(Object source, String from, String to, String directory) {
        super(source);
        this.from = from;
        this.to = to;
        this.directory = directory;
    }

    /** The old name. */
    public String getName() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getDirectory() {
        return directory;
    }

    /** The size of a renamed file is not known: -1. */
    public long getSize() {
        return -1;
    }

    /** When the file was renamed, in milliseconds since 1970. */
    public long getTime() {
        return time;
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.onRename(this);
    }
}
