package com.elrorio.inet.ftp2;

/**
 * Chooses the files whose names begin with a prefix (the empty prefix: all).
 */
public class NameFilter implements Filter2 {

    private final String prefix;

    public NameFilter(String prefix) {
        this.prefix = prefix;
    }

    public boolean accepts(Data2 file) {
        return file.getName().startsWith(prefix);
    }
}
