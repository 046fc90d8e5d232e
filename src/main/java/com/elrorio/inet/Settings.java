package com.elrorio.inet;

/**
 * The SCP line that gives the times of the file or directory that follows (tag 'T'), in
 * milliseconds.
 */
public class Settings implements Resource2 {
    private final long modified;
    private final long accessed;

    public Settings(long modified, long accessed) {
        this.modified = modified;
        this.accessed = accessed;
    }

    public long getModified() {
        return modified;
    }

    public long getValue() {
        return accessed;
    }
}
