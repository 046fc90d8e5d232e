package com.elrorio;

/**
 * An entry of a remote directory listing.
 */
public class RemoteFileInfo {

    private final String filename;
    private final boolean directory;

    public RemoteFileInfo(String filename, boolean directory) {
        this.filename = filename;
        this.directory = directory;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isDirectory() {
        return directory;
    }
}
