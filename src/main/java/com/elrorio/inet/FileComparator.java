package com.elrorio.inet;

public class FileComparator {
    public void onDelay(DelayEvent delayEvent) {
    }
}
