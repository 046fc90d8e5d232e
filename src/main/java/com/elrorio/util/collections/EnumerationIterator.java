package com.elrorio.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

/** Iterators over enumerations. */
public final class EnumerationIterator {

    private EnumerationIterator() {
    }

    public static <T> Iterator<T> iterator(final Enumeration<T> enumeration) {
        return new Iterator<T>() {
            public boolean hasNext() {
                return enumeration.hasMoreElements();
            }

            public T next() {
                return enumeration.nextElement();
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
