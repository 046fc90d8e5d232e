package com.elrorio.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Enumeration;

/** Iterates over the items of another iterator that a predicate selects. */
public class FilterIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> base;
    private final Predicate<? super T> predicate;
    private T next;
    private boolean hasNext;

    public FilterIterator(Iterator<? extends T> base, Predicate<? super T> predicate) {
        this.base = base;
        this.predicate = predicate;
        advance();
    }

    public static <T> Iterator<T> adapt(Iterator<? extends T> base, Predicate<? super T> predicate) {
        return new FilterIterator<T>(base, predicate);
    }

    public static <T> Iterator<T> iterator(Enumeration<? extends T> base, Predicate<? super T> predicate) {
        return new FilterIterator<T>(EnumerationIterator.iterator(base), predicate);
    }

    public boolean hasNext() {
        return hasNext;
    }

    public T next() {
        if (!hasNext) throw new NoSuchElementException();
        T item = next;
        advance();
        return item;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    private void advance() {
        hasNext = false;
        while (base.hasNext()) {
            T item = base.next();
            if (predicate.test(item)) {
                next = item;
                hasNext = true;
                return;
            }
        }
        next = null;
    }
}
