package com.elrorio.util.collections;

/** A condition on untyped items. */
public abstract class Filter implements Predicate<Object> {

    public abstract boolean accept(Object object);

    public boolean test(Object item) {
        return accept(item);
    }
}
