/*
 * Predicate over a Comparable type; accept returns whether one value passes the filter.
 */
package com.elrorio.inet.mft;

public interface ComparableFilter<T extends Comparable<T>> {
    boolean accept(T value);
}
