package com.elrorio.util;

/** Counts units (bytes read, for instance) against a maximum. */
public class Limit {

    private final long max;
    private long count;

    public Limit(long max) {
        Assert.greaterOrEqual(max, 0L, null);
        this.max = max;
    }

    public void increment() {
        increment(1);
    }

    public void increment(long units) {
        count += units;
    }

    /** @return the maximum */
    public long getValue() {
        return max;
    }

    /** @return the units counted */
    public long getCounter() {
        return count;
    }

    /** @return the units left before the maximum */
    public long remained() {
        return Math.max(0L, max - count);
    }

    public boolean isExceeded() {
        return count >= max;
    }

    @Override
    public String toString() {
        return count + "/" + max;
    }
}
