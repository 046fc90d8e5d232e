package com.elrorio.inet.listing;

/**
 * A file was renamed: old and new name, and the directory.
 */
public class WaitEntry extends ListingItem {

    private final String from;

    private final String to;

    private final String directory;

    public WaitEntry(Object source, String from, String to, String directory) {
        super(source);
        this.from = from;
        this.to = to;
        this.directory = directory;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.onWait(this);
    }
}
