package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

public final class DateTools {

    private DateTools() {
    }

    /** @return the month of the date, 0 (January) to 11 */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }

    /** @return the hour of the day, 0 to 23 */
    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }

    private static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
