package com.elrorio.util;

/** An object that makes copies of itself. */
public interface Copyable<T> {

    T copy();
}
