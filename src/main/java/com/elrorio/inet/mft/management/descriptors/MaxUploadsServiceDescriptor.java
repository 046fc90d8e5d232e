/*
 * Holds an upload quota: a positive limit and reset period that fall back to DEFAULT_VALUE and
 * DEFAULT_PERIOD while unset, plus a transferredBytes counter and nextResetTime with no fallback.
 * Constructors route every argument through the matching setter, so construction gets the same
 * checks. The two-argument constructor passes 0 for both counters, which their non-negative checks
 * allow. toString returns a label built once when the class is initialized.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Defines the maximum amount of data allowed to be uploaded during
 * specified interval of time.
 *
 * @see ServiceDescriptor
 */
public class MaxUploadsServiceDescriptor implements ServiceDescriptor {

    public static final long DEFAULT_VALUE = 104857600;
    public static final long DEFAULT_PERIOD = 864000000;
    private long value;
    private long resetPeriod;
    private long transferredBytes;
    private long nextResetTime;


    // constructors
    public MaxUploadsServiceDescriptor(long value, long resetPeriod,
                                       long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxUploadsServiceDescriptor(long value, long resetPeriod) {
        this(value, resetPeriod, 0, 0);
    }

    public MaxUploadsServiceDescriptor() {
    }


    // properties
    public long getValue() {
        // A default-built instance holds 0 here, so 104857600 is reported until a positive limit
        // is stored.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, encodedStrings[0]);
        this.value = value;
    }

    public long getResetPeriod() {
        // Returns 864000000 while the field is still 0, and otherwise the stored period.
        return resetPeriod > 0 ? resetPeriod : DEFAULT_PERIOD;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, encodedStrings[0]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // Non-negative rather than positive, so a counter reset to 0 is accepted.
        Assert.greaterOrEqual(transferredBytes, 0L, encodedStrings[0]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, encodedStrings[0]);
        this.nextResetTime = nextResetTime;
    }


    // public methods
    @Override
    public String toString() {
        return encodedStrings[1];
    }


    // scrambled
    private static final String[] encodedStrings = {
        decodeString(toKeyChars("")),
        decodeString(toKeyChars(""))
    };

    private static char[] toKeyChars(String s) {
        char[] keyChars = s.toCharArray();
        // A one-char input is XORed with a fixed char; empty or longer inputs are left as they
        // are.
        if (keyChars.length == 1)
            keyChars[0] ^= '|';
        return keyChars;
    }

    private static String decodeString(char as[]) {
        for(int i = 0, len = as.length; i < len; i++) {
            as[i] ^= "\004\rs(|"
                .charAt(i % "\004\rs(|".length());
        }

        return (new String(as)).intern();
    }
}
