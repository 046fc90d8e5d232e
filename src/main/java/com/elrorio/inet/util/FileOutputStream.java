package com.elrorio.inet.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file output stream that writes from an offset: the file is cut there, and what is written follows.
 */
public class FileOutputStream extends java.io.FileOutputStream {

    public FileOutputStream(File file, long offset) throws IOException {
        super(truncate(file, offset), offset > 0);
    }

    private static File truncate(File file, long offset) throws IOException {
        if (offset > 0) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(offset);
            }
        }
        return file;
    }
}
