/*
 * Converts between date strings, Date objects and epoch milliseconds with SimpleDateFormat,
 * compares two timestamp strings, and computes an age in years. Each method builds a new formatter
 * per call, and those that take a format fall back to the SQL pattern when it is null. When isUTC
 * is true the given format is ignored and the UTC pattern in the UTC time zone is used; otherwise
 * the device's default time zone applies. Parse failures are caught and turned into null, an empty
 * string or the EXCEPTION code, while getAge throws on a future birth date.
 */
package com.prineto.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
    final private static String TAG = DateTimeUtils.class.getSimpleName();

    public interface Format {
        /**
         * Pattern letters follow SimpleDateFormat: MM is month, mm minutes, HH the 24-hour clock,
         * hh the 12-hour clock, with a marking AM or PM.
         */
        String SQL = "yyyyMMddHHmmss";
        String DATE = "MM/dd/yyyy";
        /**
         * SQL_DATE and DATE_HYPHEN hold the same pattern.
         */
        String SQL_DATE = "yyyy-MM-dd";
        String DATE_HYPHEN = "yyyy-MM-dd";
        String TIMESTAMP_24 = "yyyy-MM-dd HH:mm:ss";
        String TIMESTAMP_12 = "yyyy-MM-dd hh:mm:ss a";
        String TIME_12 = "hh:mm:ss a";
        String TIME_24 = "HH:mm:ss";
        String UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    }

    /**
     * Results of compare; EXCEPTION lies outside -1 to 1, so a failure cannot be mistaken for an
     * ordering.
     */
    public interface CompareResult {
        int EQUALS = 0;
        int GREATER_FIRST = 1;
        int SMALLER_FIRST = -1;
        int EXCEPTION = 101;
    }

    /**
     * Returns null for null or empty input, or when the text does not match the chosen pattern.
     */
    public static Date convertToDate(boolean isUTC, String date, String format) {
        if (date == null || date.length() == 0)
            return null;

        Date dateObj = null;
        if (format == null)
            format = Format.SQL;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        if (isUTC) {
            simpleDateFormat = new SimpleDateFormat(Format.UTC);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        try {
            dateObj = simpleDateFormat.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[convertToDate|ParseException = " + e.getMessage() + "]");
        }

        return dateObj;
    }

    /**
     * Formats epoch milliseconds; SimpleDateFormat.format accepts the long boxed as a Number.
     */
    public static String convertToDate(boolean isUTC, long lDate, String format) {
        String strDateTime = null;

        if (format == null)
            format = Format.SQL;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        if (isUTC) {
            simpleDateFormat = new SimpleDateFormat(Format.UTC);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        strDateTime = simpleDateFormat.format(lDate);

        return strDateTime;
    }

    public static String convertToString(boolean isUTC, Date dateObj, String format) {
        if (dateObj == null)
            return null;

        if (format == null)
            format = Format.SQL;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        if (isUTC) {
            simpleDateFormat = new SimpleDateFormat(Format.UTC);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        String dateTime = simpleDateFormat.format(dateObj);
        return dateTime;
    }

    public static String getCurrentDate(boolean isUTC, String format) {
        if (format == null)
            format = Format.SQL;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        if (isUTC) {
            simpleDateFormat = new SimpleDateFormat(Format.UTC);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        String dateTime = simpleDateFormat.format(new Date());
        return dateTime;
    }

    /**
     * Both strings must use the SQL pattern, or the UTC pattern when isUTC; no other format can be
     * chosen. Null, empty or unparseable input returns EXCEPTION.
     */
    public static int compare(boolean isUTC, String firstDateTime, String secondDateTime) {
        int result = CompareResult.EXCEPTION;

        if (firstDateTime == null || firstDateTime.length() == 0 || secondDateTime == null || secondDateTime.length() == 0)
            return result;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Format.SQL);
        if (isUTC) {
            simpleDateFormat = new SimpleDateFormat(Format.UTC);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        try {
            Date firstDate = simpleDateFormat.parse(firstDateTime);
            Date secondDate = simpleDateFormat.parse(secondDateTime);

            // Exactly one of the three tests is true, so result ends as -1, 0 or 1.
            if (firstDate.compareTo(secondDate) > 0)
                result = CompareResult.GREATER_FIRST;

            if (firstDate.compareTo(secondDate) == 0)
                result = CompareResult.EQUALS;

            if (firstDate.compareTo(secondDate) < 0)
                result = CompareResult.SMALLER_FIRST;

        } catch (ParseException e) {
            e.printStackTrace();
            Helpers.log(Log.ERROR, TAG, "[compare|ParseException = " + e.getMessage() + "]");
        }

        return result;
    }

    /**
     * Uses the device's default time zone and the same 12-hour pattern as Format.TIMESTAMP_12.
     */
    public static String convertLongToDate(long dateTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeMillis);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        return sdf.format(date);
    }

    /**
     * Parses strDate as UTC in fromFormat, then formats it in toFormat in the device's time zone;
     * only toFormat is trimmed. Any failure, including a null argument, gives an empty string.
     */
    public static String convertDate(String strDate, String fromFormat, String toFormat) {
        String strDateResult = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat dateFormat2 = new SimpleDateFormat(toFormat.trim());
            Date createdDate = sdf.parse(strDate);
            strDateResult = dateFormat2.format(createdDate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDateResult;
    }

    public static int getAge(Date dateOfBirth) {
        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();
        int age = 0;

        birthDate.setTime(dateOfBirth);

        // Compares against the current moment, so a birth date later today also throws.
        if (birthDate.after(today)) {
            throw new IllegalArgumentException("You don't exist yet");
        }

        int todayYear = today.get(Calendar.YEAR);
        int birthDateYear = birthDate.get(Calendar.YEAR);
        int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int birthDateDayOfYear = birthDate.get(Calendar.DAY_OF_YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int birthDateMonth = birthDate.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        int birthDateDay = birthDate.get(Calendar.DAY_OF_MONTH);

        // Starts from the year difference and subtracts one when this year's birthday has not yet
        // come.
        age = todayYear - birthDateYear;

        // The day-of-year test only fires when the birthday falls more than 3 days after today.
        // For example, with today at day 100 and a birthday at day 102 in the same month but a
        // later day, the first test fails, since 2 is not more than 3, but the same-month,
        // later-day branch still subtracts one.
        if ((birthDateDayOfYear - todayDayOfYear > 3) || (birthDateMonth > todayMonth)) {
            age--;
        } else if ((birthDateMonth == todayMonth) && (birthDateDay > todayDay)) {
            age--;
        }

        return age;
    }
}
