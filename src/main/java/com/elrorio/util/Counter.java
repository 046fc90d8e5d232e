package com.elrorio.util;

/** A counter between a minimum and a maximum; at a bound it either stops or wraps around to the other one. */
public class Counter {

    private final long min;
    private final long max;
    private final boolean cyclic;
    private long value;

    public Counter(long min, long max, boolean cyclic) {
        Assert.greaterOrEqual(max, min, null);
        this.min = min;
        this.max = max;
        this.cyclic = cyclic;
        this.value = min;
    }

    public synchronized long getValue() {
        return value;
    }

    public synchronized long increment() {
        if (value < max) value++;
        else if (cyclic) value = min;
        return value;
    }

    public synchronized long decrement() {
        if (value > min) value--;
        else if (cyclic) value = max;
        return value;
    }
}
