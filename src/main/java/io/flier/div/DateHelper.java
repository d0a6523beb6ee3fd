package io.flier.div;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps and display strings. Every time stamp here, given or returned, is in epoch seconds
 * (the server's unit), except where a method says otherwise.
 */
public final class DateHelper
{
    private DateHelper()
    {
    }

    /** Now, in epoch seconds. */
    public static long GetUTCstamp()
    {
        return System.currentTimeMillis() / 1000;
    }

    /** Now, in epoch seconds. */
    public static int getToDayInSeconds()
    {
        return (int) GetUTCstamp();
    }

    /** Today's local midnight, in epoch seconds. */
    public static int getStartOfTheDay()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /** One year from now, in epoch seconds. */
    public static int getNextYearInSeconds()
    {
        return addYearsToCurrentInSeconds(1);
    }

    /** The given number of years from now, in epoch seconds. */
    public static int addYearsToCurrentInSeconds(int years)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /** ISO 8601 date and time in UTC without zone suffix, e.g. "2017-03-12T18:30:00" (Mixpanel's format). */
    public static String getDate(long seconds)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(toDate(seconds));
    }

    /** Day and month, e.g. "12. Mar". */
    public static String getDateOnly(Long seconds)
    {
        return format("d. MMM", toDate(seconds));
    }

    /** Day, month and year, e.g. "12. Mar 2017". */
    public static String getDateAndYearOnly(Long seconds)
    {
        return format("d. MMM yyyy", toDate(seconds));
    }

    /**
     * Weekday, day and month, e.g. "Sun 12. Mar". For an end date (isEndDate) a time of exactly
     * midnight belongs to the day before, so an event ending at 00:00 ends on the day it runs.
     */
    public static String getDateWeekdayAndMonthOfYear(Long seconds, boolean isEndDate)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate(seconds));
        if (isEndDate && calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0)
        {
            calendar.add(Calendar.MINUTE, -1);
        }
        return format("EEE d. MMM", calendar.getTime());
    }

    /** The time of day in the device's 12/24-hour setting, e.g. "18:30" or "6:30 PM". */
    public static String getTime(Context context, Long seconds)
    {
        return DateFormat.getTimeFormat(context).format(toDate(seconds));
    }

    private static Date toDate(long seconds)
    {
        return new Date(seconds * 1000);
    }

    private static String format(String pattern, Date date)
    {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
