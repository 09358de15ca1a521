/*
 * Converts date strings between the display and storage patterns declared below, and between date
 * strings and epoch milliseconds, using a fresh SimpleDateFormat on each call in the device's
 * default locale and time zone. Parse failures print a stack trace and fall back to a default
 * value instead of throwing.
 */
package com.belsalor.doubtclearingapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static final String FORMAT_DISP_DATE = "dd-MMM-yyyy";
    public static final String FORMAT_DISP_DATE2 = "dd MMM yyyy";
    public static final String FORMAT_DISP_DATETIME = "dd-MMM-yyyy hh:mm a";

    public static final String FORMAT_DB_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DB_DATE = "yyyy-MM-dd";

    public static final String FORMAT_DAY_OF_MONTH = "dd";
    public static final String FORMAT_MONTH = "MM";
    public static final String FORMAT_YEAR = "yyyy";

    /**
     * Parses inputDate with fromFormat and prints it with toFormat; for example, "2021-03-05" from
     * FORMAT_DB_DATE to FORMAT_DISP_DATE gives "05-Mar-2021" in an English locale. On a
     * ParseException the input string is returned unchanged.
     */
    public static String convertDateFormat(String inputDate, String fromFormat, String toFormat) {
        try {
            SimpleDateFormat formatFrom = new SimpleDateFormat(fromFormat);
            SimpleDateFormat formatTo = new SimpleDateFormat(toFormat);
            Date fromDate = formatFrom.parse(inputDate);
            return formatTo.format(fromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inputDate;
    }

    public static String getDateFromMillis(long millis, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns 0 when date is null or cannot be parsed, so a result of 0 can mean either failure or
     * the epoch itself.
     */
    public static long getMillisFromDate(String date, String format) {
        long millis = 0l;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            millis = sdf.parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return millis;
    }

}
