/*
 * Base for rules that allow or deny a request by its timestamp. accept turns the Date into a
 * Calendar in the default time zone. Under the rule's own monitor, it asks the subclass whether
 * the rule applies and, only if it does, whether the time is allowed. A rule that does not apply
 * accepts, so only applicable rules can deny. Subclasses read the protected start and end bounds
 * directly.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.ComparableFilter;
import com.elrorio.util.Assert;

import java.util.Calendar;
import java.util.Date;

public abstract class TimeAccessRule implements ComparableFilter<Date> {

    public static int checkCounter;
    /**
     * Bounds are in epoch millis. setEndTime requires endTime to be no lower than the startTime
     * already stored.
     */
    protected long startTime;
    protected long endTime;
    private static final String endTimeErrorMessage;

    public TimeAccessRule() {
        this(0L, 0L);
    }

    /**
     * Start is set before end because setEndTime compares against the stored startTime. Reversing
     * the calls would check the new end against the old start.
     */
    public TimeAccessRule(long startTime, long endTime) {
        setStartTime(startTime);
        setEndTime(endTime);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        Assert.notNull(Long.valueOf(startTime));
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        Assert.greaterOrEqual(endTime, startTime, endTimeErrorMessage);
        this.endTime = endTime;
    }

    /**
     * Both subclass checks run under this rule's monitor on the same Calendar. A timestamp the
     * rule does not apply to falls out of the block and is accepted.
     */
    public final boolean accept(Date timestamp) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(timestamp);
        Object object = this;
        synchronized (object) {
            if (isApplicable(currentTime)) {
                return isAllowed(currentTime);
            }
        }
        return true;
    }

    protected abstract boolean isApplicable(Calendar calendar);

    protected abstract boolean isAllowed(Calendar calendar);

    static {
        // Builds the message used by setEndTime when the end is below the start.
        endTimeErrorMessage = decrypt(toKeyChars(""));
    }

    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 95; break;
                case 1: mask = 76; break;
                case 2: mask = 90; break;
                case 3: mask = 35; break;
                default: mask = 19; break;
            }
            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }
}
