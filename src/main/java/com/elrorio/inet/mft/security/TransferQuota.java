/*
 * Tracks bytes transferred against a byte limit that resets each period. onTimer zeroes the count
 * and sets the next reset one period past now once the reset time has passed. onBytesTransferred
 * adds to the count, and isExceeded compares it with the limit. The full constructor calls onTimer
 * once, so a nextResetTime of 0 starts a fresh period at once.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;

public class TransferQuota {
    /**
     * Byte limit; setValue requires it above zero.
     */
    private long value;
    private long resetPeriod;
    /**
     * volatile so the unsynchronized getter and isExceeded see writes made by the synchronized
     * methods.
     */
    private volatile long transferredBytes;
    private long nextResetTime;
    /**
     * One message shared by all three setter checks.
     */
    private static final String strings = decrypt(toKeyChars(""));

    /**
     * Leaves limit and period at zero without the setter checks; isExceeded is then true, since 0
     * >= 0.
     */
    public TransferQuota() {
    }

    public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        this.setValue(value);
        this.setResetPeriod(resetPeriod);
        this.setTransferredBytes(transferredBytes);
        this.setNextResetTime(nextResetTime);
        this.onTimer();
    }

    public TransferQuota(Quota config) {
        this(config.getBytes(), config.getResetPeriod(), 0L, 0L);
    }

    public TransferQuota(TransferQuota existing, Quota config) {
        // Keeps the count and reset time of the existing quota while taking the new limit and
        // period, so a config change zeroes the count only if the reset time has already passed.
        this(config.getBytes(), config.getResetPeriod(), existing.getTransferredBytes(), existing.getNextResetTime());
    }

    public long getValue() {
        return this.value;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, strings);
        this.value = value;
    }

    public long getResetPeriod() {
        return this.resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, strings);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return this.transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, strings);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return this.nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        this.nextResetTime = nextResetTime;
    }

    public boolean isExceeded() {
        // Reaching the limit counts as exceeded: limit 1000 with 1000 bytes gives true.
        return this.transferredBytes >= this.value;
    }

    /**
     * Example: period 60000, now 1000000, next reset 990000 gives a next reset of 1060000 and a
     * count of 0; a call before 1060000 changes nothing. Missed periods are not caught up, since
     * the next reset is measured from now.
     */
    public synchronized void onTimer() {
        long now = System.currentTimeMillis();
        if (this.nextResetTime <= now) {
            this.nextResetTime = now + this.resetPeriod;
            this.transferredBytes = 0L;
        }

    }

    public synchronized void onBytesTransferred(long numBytes) {
        // The count may pass the limit here; callers check isExceeded afterwards.
        this.transferredBytes += numBytes;
    }

    /**
     * A one-character input is XORed with 49; others pass through unchanged.
     */
    private static char[] toKeyChars(String text) {
        char[] chars_ = text.toCharArray();
        if (chars_.length == 1) {
            char first = chars_[0];
            chars_[0] = (char)(first ^ 49);
        }

        return chars_;
    }

    // XOR-decodes a string constant
    private static String decrypt(char[] chars_) {
        char[] chars = chars_;
        int length = chars_.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            int key;
            // Example: index 1 gives key 81.
            switch(i % 5) {
            case 0:
                key = 39;
                break;
            case 1:
                key = 81;
                break;
            case 2:
                key = 20;
                break;
            case 3:
                key = 62;
                break;
            default:
                key = 49;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }
}
