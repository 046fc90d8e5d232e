package com.elrorio.util;

/** Formats a {@link FileInfo} as a line of a directory listing, and parses such lines. */
public interface FileInfoFormat {

    String format(FileInfo file);

    FileInfo parse(String info);
}
