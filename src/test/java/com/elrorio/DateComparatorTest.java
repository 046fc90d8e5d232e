package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * File entries sorted by modification date: an entry without a date comes before dated ones.
 */
class DateComparatorTest {

    @Test
    void entryWithoutDateSortsFirst() {
        FileEntry dated = new FileEntry("a.txt", "in", 1, new Date(1000), null, false);
        FileEntry undated = new FileEntry("b.txt", "in", 2, null, null, false);
        List<FileEntry> entries = new ArrayList<>(Arrays.asList(dated, undated, dated));

        Collections.sort(entries, new DateComparator());

        assertEquals(Arrays.asList(undated, dated, dated), entries);
    }
}
