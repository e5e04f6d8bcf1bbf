package com.lorrirel.utils;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class DateTimeUtils {

    /**
     * A null argument is ignored and the other one is returned; when both are equal, b is
     * returned.
     */
    public static DateTime max(DateTime a, DateTime b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        } else if (a.isAfter(b)) {
            return a;
        } else {
            return b;
        }
    }

    public static DateTime min(DateTime a, DateTime b) {
        return (a == null || b == null) ? max(a, b) : (a.isBefore(b) ? a : b);
    }

    /**
     * will return false if either one of the DateTimes passed is null
     */
    public static boolean areDatesInOrder(DateTime earlier, DateTime later) {
        if (earlier == null || later == null) {
            return false;
        } else {
            // Equal instants count as in order.
            return earlier.getMillis() <= later.getMillis();
        }
    }

    /**
     * Will return true if start <= dateTime <= end.
     * A null start or end leaves that side of the frame open.
     * @return false if dateTime is null or lies outside the frame
     */
    public static boolean isDateTimeInTimeFrame(DateTime start, DateTime dateTime, DateTime end) {
        if (dateTime == null) {
            return false;
        }
        if (start != null && !areDatesInOrder(start, dateTime)) {
            return false;
        }
        return end == null || areDatesInOrder(dateTime, end);
    }

    /**
     * Rounds a given DateTime to the nearest multiple of 'minutes' within its hour.
     * -> roundDate(14:11, 15) = 14:15
     * @param minutes must be factor of 60
     */
    public static DateTime roundDate(DateTime dateTime, int minutes) {
        if (minutes < 1 || 60 % minutes != 0) {
            throw new IllegalArgumentException("minutes must be a factor with 60");
        }
        // Rounding is relative to the start of the hour, so a result of 60 minutes moves to the
        // next hour: roundDate(14:53, 15) rounds 53/15 ≈ 3.53 to 4 and returns 15:00.
        DateTime hour = dateTime.hourOfDay().roundFloorCopy();
        long millisSinceHour = new Duration(hour, dateTime).getMillis();
        // Millis are converted to fractional minutes so seconds take part in rounding; 14:07:30
        // with 15 gives 0.5, which Math.round turns into 1, i.e. 14:15.
        int roundedMinutes = (int)Math.round(millisSinceHour / 60000.0 / minutes) * minutes;
        return hour.plusMinutes(roundedMinutes);
    }

}
