package com.elrorio.util;

/** Hands out the values from a first one up to a last one, then starts again from the first. */
public class Sequence {

    private final long first;
    private final long last;
    private long next;

    public Sequence(long first, long last) {
        Assert.greaterOrEqual(last, first, null);
        this.first = first;
        this.last = last;
        this.next = first;
    }

    public synchronized long nextValue() {
        long value = next;
        next = value == last ? first : value + 1;
        return value;
    }
}
