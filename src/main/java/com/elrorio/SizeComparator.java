package com.elrorio;

/**
 * Orders FileEntry objects by size, boxed as Long. Smaller comes first when ascending is true, and
 * the sign is reversed otherwise.
 */
public class SizeComparator extends AbstractComparator {

    @Override
    public int compare(Object o1, Object o2) {
        FileEntry file1 = (FileEntry)o1;
        FileEntry file2 = (FileEntry)o2;
        // The primitive sizes are boxed so that Long.compareTo does the numeric comparison.
        Long n1 = new Long(file1.getSize());
        Long n2 = new Long(file2.getSize());
        int result;
        if (n1 == null && n2 == null) {
            result = 0;
            if (BaseEvent.flag != 0) {
                result = n1.compareTo(n2);
            }
        } else {
            result = n1.compareTo(n2);
        }
        return ascending ? result : -result;
    }
}
