package com.elrorio.inet.mft.security;

/**
 * The failed sign-ins of one user or address within a window of time: the limit is reached
 * when the maximum number of failures falls within the window.
 */
class FailureRecord {

    private final int maxFailures;
    private final long window;
    private int failures;
    private long firstFailure;

    FailureRecord(int maxFailures, long window) {
        this.maxFailures = maxFailures;
        this.window = window;
    }

    public void registerFailure() {
        long now = System.currentTimeMillis();
        if (failures == 0 || isExpired(now)) {
            failures = 0;
            firstFailure = now;
        }
        failures++;
    }

    public boolean isLimitReached() {
        return maxFailures > 0 && failures >= maxFailures && !isExpired();
    }

    /** @return whether the window of the first failure has passed */
    public boolean isExpired() {
        return isExpired(System.currentTimeMillis());
    }

    private boolean isExpired(long now) {
        return window > 0 && now - firstFailure > window;
    }
}
