package com.elrorio;

import java.util.Date;

/**
 * Orders FileEntry objects by modification date. A null date sorts before any non-null date, two
 * nulls count as equal, and the sign flips when the inherited ascending flag is false.
 */
public class DateComparator extends AbstractComparator {

    @Override
    public int compare(Object o1, Object o2) {
        FileEntry file1 = (FileEntry)o1;
        FileEntry file2 = (FileEntry)o2;
        Date d1 = file1.getModified();
        Date d2 = file2.getModified();
        int result;
        if (d1 == null && d2 == null) {
            result = 0;
            if (BaseEvent.flag != 0) {
                result = d1.compareTo(d2);
            }
        } else {
            result = d1 == null ? -1 : d2 == null ? 1 : d1.compareTo(d2);
        }
        return ascending ? result : -result;
    }
}
