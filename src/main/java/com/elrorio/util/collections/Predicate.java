package com.elrorio.util.collections;

/** A condition that selects items of a collection. */
public interface Predicate<T> {

    boolean test(T item);
}
