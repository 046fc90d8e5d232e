package com.elrorio.inet.mft.subsystems.web;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names start with a prefix and end with a suffix.
 */
class SimpleFilenameFilter implements FilenameFilter {
    private final String prefix;
    private final String suffix;

    SimpleFilenameFilter(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public boolean accept(File dir, String name) {
        return name.startsWith(prefix) && name.endsWith(suffix);
    }
}
