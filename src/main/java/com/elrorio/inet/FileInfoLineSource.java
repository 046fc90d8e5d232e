package com.elrorio.inet;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.serialization.LineReader;

/**
 * The lines of a file listing: each file formatted by the listing's format, then the end.
 */
public class FileInfoLineSource implements LineReader {
    private final FileInfo[] files;
    private final FileInfoFormat format;
    private int next;

    public FileInfoLineSource(FileInfo[] files, FileInfoFormat format) {
        this.files = files;
        this.format = format;
    }

    /** @return the next line, or null after the last */
    public String read() {
        return next < files.length ? format.format(files[next++]) : null;
    }

    public void close() {
        next = files.length;
    }
}
