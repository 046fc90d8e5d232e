package com.elrorio.inet.util;

import java.io.File;
import java.io.IOException;

/**
 * A file input stream that starts at an offset.
 */
public class FileInputStream extends java.io.FileInputStream {

    public FileInputStream(File file, long offset) throws IOException {
        super(file);
        if (offset > 0) {
            getChannel().position(offset);
        }
    }
}
