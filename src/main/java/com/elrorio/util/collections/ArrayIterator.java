package com.elrorio.util.collections;

import java.util.Arrays;
import java.util.Iterator;

/** Iterators over arrays. */
public final class ArrayIterator {

    private ArrayIterator() {
    }

    public static <T> Iterator<T> iterator(T[] items) {
        return Arrays.asList(items).iterator();
    }
}
