/*
 * Holds the limits used for account authorization: how many attempts are allowed, a maximum
 * timeout and a restoring timeout. The setters validate through Assert and take their failure
 * texts from the decoded messages array, and the full constructor routes through them. The no-arg
 * constructor leaves every field zero, and the attempts and timeout getters then fall back to
 * DEFAULT_ATTEMPTS and DEFAULT_TIMEOUT.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_ATTEMPTS = 3;
    /**
     * Evaluates to 60000.
     */
    public static final long DEFAULT_TIMEOUT = 1*60*1000;

    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;

    public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        this.setMaxAttempts(maxAttempts);
        this.setMaxTimeout(maxTimeout);
        this.setRestoringTimeout(restoringTimeout);
    }

    public AccountAuthorizationServiceDescriptor() {
    }

    public int getMaxAttempts() {
        // The setter rejects values below 1, so zero here means the field was never set.
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(int maxAttempts) {
        Assert.greater(maxAttempts, 0L, messages[0]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[2]);
        this.maxTimeout = maxTimeout;
    }

    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout) {
        // Unlike the other two limits, zero is accepted here, and there is no default fallback.
        Assert.greaterOrEqual(restoringTimeout, 0L, messages[3]);
        this.restoringTimeout = restoringTimeout;
    }

    @Override
    public String toString() {
        return messages[1];
    }

    /**
     * Entries 0, 2 and 3 are assertion texts for the setters; entry 1 is the toString label.
     */
    private static final String[] messages = {
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars("")),
            decode(toKeyedChars(""))
    };

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (i % 5 == 0) ? 82 : (i % 5 == 1) ? 35 : (i % 5 == 2) ? 80 : (i % 5 == 3) ? 96 : 17;
        }
        return new String(chars).intern();
    }

    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        if (length == 1) {
            chars[0] ^= 17;
        }
        return chars;
    }
}
