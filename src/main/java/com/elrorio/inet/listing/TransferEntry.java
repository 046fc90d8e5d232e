package com.elrorio.inet.listing;

/**
 * A file was stored on the server: its name, the directory, the bytes sent and the milliseconds it took.
 */
public class TransferEntry extends ListingItem {

    private final String fileName;

    private final String directory;

    private final long size;

    private final long time;

    public TransferEntry(Object source, String fileName, String directory, long size, long time) {
        super(source);
        this.fileName = fileName;
        this.directory = directory;
        this.size = size;
        this.time = time;
    }

    public String getFileName() {
        return fileName;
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
        listener.onFileTransferred(this);
    }
}
