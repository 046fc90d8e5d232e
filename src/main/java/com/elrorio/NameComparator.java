package com.elrorio;

/**
 * Orders FileEntry objects by file name ignoring case, so "a.txt" comes before "B.txt". Null names
 * sort first, and the order reverses when ascending is false.
 */
public class NameComparator extends AbstractComparator {

    @Override
    public int compare(Object o1, Object o2) {
        FileEntry file1 = (FileEntry)o1;
        FileEntry file2 = (FileEntry)o2;
        String n1 = file1.getFileName();
        String n2 = file2.getFileName();
        int result;
        if (n1 == null && n2 == null) {
            result = 0;
            if (BaseEvent.flag != 0) {
                result = n1.compareToIgnoreCase(n2);
            }
        } else {
            result = n1 == null ? -1 : n2 == null ? 1 : n1.compareToIgnoreCase(n2);
        }
        return ascending ? result : -result;
    }
}
