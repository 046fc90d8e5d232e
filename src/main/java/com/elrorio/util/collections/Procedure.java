package com.elrorio.util.collections;

/** An action run on each item of a collection. */
public interface Procedure<T> {

    void execute(T item);
}
