package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/** A property that holds a whole number within a range, changed in steps. */
public class IntegerField implements FieldType {

    private final int defaultValue;
    private final int minimum;
    private final int maximum;
    private final int step;

    public IntegerField(int defaultValue) {
        this(defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
    }

    public IntegerField(int defaultValue, int minimum, int maximum, int step) {
        Assert.inRangeInclusive(defaultValue, minimum, maximum, null);
        this.defaultValue = defaultValue;
        this.minimum = minimum;
        this.maximum = maximum;
        this.step = step;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getStep() {
        return step;
    }
}
