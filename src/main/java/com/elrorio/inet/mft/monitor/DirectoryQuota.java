package com.elrorio.inet.mft.monitor;

/**
 * The most bytes a watched directory may hold, with the bytes it holds now.
 */
public class DirectoryQuota {

    private long value;
    private long currentValue;

    public DirectoryQuota() {
    }

    public DirectoryQuota(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }
}
