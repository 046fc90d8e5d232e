package com.elrorio.inet.listing;

/**
 * A file was retrieved from the server: its name, the directory, the bytes read and the milliseconds it took.
 */
public class RenameEntry extends ListingItem {

    private final String name;

    private final String directory;

    private final long size;

    private final long time;

    public RenameEntry(Object source, String name, String directory, long size, long time) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.size = size;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getDirectory() {
        return directory;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.onRename(this);
    }
}
