package com.elrorio;

/**
 * A file transferred by a synchronisation: from where to where, the local
 * file, its size and the direction (0 upload, 1 download).
 */
public class FileRecordState {

    private final String first;
    private final String second;
    private final String path;
    private final long size;
    private final int direction;

    public FileRecordState(String first, String second, String path, long size, int direction) {
        this.first = first;
        this.second = second;
        this.path = path;
        this.size = size;
        this.direction = direction;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getDirection() {
        return direction;
    }
}
