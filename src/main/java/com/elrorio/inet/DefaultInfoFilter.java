package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * The files a listing shows by default: all of them.
 */
public class DefaultInfoFilter {
    public FileInfo[] apply(FileInfo[] files) {
        return files;
    }
}
