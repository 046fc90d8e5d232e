package com.elrorio.inet.mft.management.server;

import java.util.Date;

/**
 * A limit of an edition (domains, connections, users): its value while the licence runs, and
 * the value once a licence with an expiry date has expired.
 */
public class CryptoConstants {

    /** A flag the obfuscator left, read in dead-branch checks. */
    public static int flag;

    private final long max;
    private final long expiredMax;

    public CryptoConstants(long max, long expiredMax) {
        this.max = max;
        this.expiredMax = expiredMax;
    }

    /** @return the limit in force at the timestamp for a licence expiring at the date (null: never) */
    public long getMax(Date expiryDate, long timestamp) {
        return expiryDate != null && timestamp > expiryDate.getTime() ? expiredMax : max;
    }

    public boolean isExceeded(long count, Date expiryDate, long timestamp) {
        return count > getMax(expiryDate, timestamp);
    }

    @Override
    public String toString() {
        return max + "/" + expiredMax;
    }
}
