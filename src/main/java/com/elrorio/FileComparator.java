package com.elrorio;

import java.util.Comparator;

/**
 * Orders file entries so that the contents of a directory come before the
 * directory itself (deepest paths first), the order in which they can be deleted.
 */
public class FileComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        String p1 = ((FileEntry) o1).getPath();
        String p2 = ((FileEntry) o2).getPath();
        return p2.compareTo(p1);
    }
}
