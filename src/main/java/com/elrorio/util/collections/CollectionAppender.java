package com.elrorio.util.collections;

import java.util.ArrayList;
import java.util.Collection;

/** Adds each item it is given to a collection. */
public class CollectionAppender<T> implements Procedure<T> {

    private final Collection<T> collection;

    public CollectionAppender(Collection<T> collection) {
        this.collection = collection;
    }

    /** @return an appender to a new list */
    public static <T> CollectionAppender<T> listAppender() {
        return new CollectionAppender<T>(new ArrayList<T>());
    }

    public void execute(T item) {
        collection.add(item);
    }

    public Collection<T> getCollection() {
        return collection;
    }
}
