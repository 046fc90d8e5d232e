package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/** A period of time from a start (included) to an end (excluded), such as a day or a year. */
public final class DateRange {

    private final Date start;
    private final Date end;

    public DateRange(Date start, Date end) {
        Assert.notNull(start);
        Assert.notNull(end);
        this.start = start;
        this.end = end;
    }

    /** @return the calendar year the date is in */
    public static DateRange getYear(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        Date start = calendar.getTime();
        calendar.add(Calendar.YEAR, 1);
        return new DateRange(start, calendar.getTime());
    }

    /** @return the day the date is in */
    public static DateRange getDay(Date date) {
        Calendar calendar = startOfDay(date);
        Date start = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new DateRange(start, calendar.getTime());
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateRange)) return false;
        DateRange other = (DateRange) o;
        return start.equals(other.start) && end.equals(other.end);
    }

    @Override
    public int hashCode() {
        return 31 * start.hashCode() + end.hashCode();
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
