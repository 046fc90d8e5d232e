/*
 * Guards access to a weekday time window. A rule applies only on its Calendar day of week, and on
 * that day it admits times of day between the time-of-day parts of startTime and endTime. The date
 * part of those bounds is ignored. TimeAccessRule.accept calls isApplicable first and then
 * isAllowed. The constructor and setDayOfWeek reject any value outside Calendar's seven day
 * constants.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.util.Range;
import com.elrorio.util.event.AbstractEvent;

import java.util.Calendar;

public class DayTimeAccessRule extends TimeAccessRule {

    /**
     * Holds a Calendar day constant, SUNDAY (1) to SATURDAY (7). After the no-argument constructor
     * it stays 0, which no DAY_OF_WEEK value equals, so the rule applies to no day until
     * setDayOfWeek is called.
     */
    private int dayOfWeek;
    private static final String dayOfWeekErrorPrefix;

    public DayTimeAccessRule() {
    }

    /**
     * Times are epoch millis. isAllowed uses only their time of day in the default time zone, so
     * any date with the same clock time gives the same window.
     */
    public DayTimeAccessRule(int dayOfWeek, long startTime, long endTime) {
        super(startTime, endTime);
        setDayOfWeek(dayOfWeek);
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        assertCalendarDayOfWeek(dayOfWeek);
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    protected boolean isApplicable(Calendar currentTime) {
        return currentTime.get(Calendar.DAY_OF_WEEK) == dayOfWeek;
    }

    @Override
    protected boolean isAllowed(Calendar currentTime) {
        int counter = TimeAccessRule.checkCounter;
        long relativeCurrentTime = relativeTime(currentTime);

        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(startTime);
        long relativeStartTime = relativeTime(tempCal);

        tempCal.setTimeInMillis(endTime);
        long relativeEndTime = relativeTime(tempCal);

        boolean included = new Range(relativeStartTime, relativeEndTime).includes(relativeCurrentTime);
        if (AbstractEvent.counter != 0) {
            counter++;
            TimeAccessRule.checkCounter = counter;
        }
        return included;
    }

    /**
     * Gives millis since midnight. For example, 13:45:30.250 gives 13*3600000 + 45*60000 + 30*1000
     * + 250 = 49,530,250.
     */
    private long relativeTime(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY)        * 60 * 60 * 1000L
            + calendar.get(Calendar.MINUTE)              * 60 * 1000L
            + calendar.get(Calendar.SECOND)              * 1000L
            + calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Only the seven Calendar day constants can return early. Any other value, such as 0 or 8,
     * falls through to the throw, with the value appended to the message prefix.
     */
    private void assertCalendarDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            case Calendar.SATURDAY:
                if (TimeAccessRule.checkCounter == 0) {
                    return;
                }
            default:
                break;
        }

        throw new IllegalArgumentException(dayOfWeekErrorPrefix + dayOfWeek);
    }

    static {
        // Builds the prefix for the invalid-day message thrown by assertCalendarDayOfWeek.
        dayOfWeekErrorPrefix = decrypt(toKeyChars(""));
    }

    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 48; break;
                case 1: mask = 73; break;
                case 2: mask = 24; break;
                case 3: mask = 4; break;
                default: mask = 7; break;
            }
            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }
}
