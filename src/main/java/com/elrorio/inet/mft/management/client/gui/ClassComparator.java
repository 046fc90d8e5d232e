package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/** Orders classes by their short names. */
final class ClassComparator implements Comparator {

    public int compare(Object first, Object second) {
        return ((Class) first).getSimpleName().compareTo(((Class) second).getSimpleName());
    }
}
