package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * File entries sorted by name: a directory entry keeps no file name and comes before named files.
 */
class NameComparatorTest {

    @Test
    void entryWithoutNameSortsFirst() {
        FileEntry file = new FileEntry("b.txt", "in", 3, null, null, false);
        FileEntry folder = new FileEntry("sub", "in", 0, null, null, true);
        List<FileEntry> entries = new ArrayList<>(Arrays.asList(file, folder, file));

        Collections.sort(entries, new NameComparator());

        assertNull(entries.get(0).getFileName());
    }
}
