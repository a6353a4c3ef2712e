/*
 * Static helpers that build and shift java.util.Date values through Calendar in the default time
 * zone. combine takes each field from its own Date, and the add methods let a lenient Calendar
 * carry overflow into larger fields.
 */
package com.mirovan.util.date;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 日付・時刻ユーティリティクラスです。
 *
 */
public class Datetime {

    private Datetime() {
    }

    /**
     * Locale.JAPAN affects only locale settings such as week rules, not the zone, so the result is
     * the current instant.
     */
    public static Date Now() {

        Calendar cal = Calendar.getInstance(Locale.JAPAN);

        return cal.getTime();
    }

    /**
     * Each field is read in the default zone from its own argument; for example, a month argument
     * in March gives MONTH 2. A null millisec leaves colms at the current time, so the
     * milliseconds come from the clock rather than zero.
     */
    public static Date combine(Date year, Date month, Date day, Date hour, Date minutes,
            Date second, Date millisec) {

        Calendar colY = Calendar.getInstance();
        Calendar colM = Calendar.getInstance();
        Calendar colD = Calendar.getInstance();
        Calendar colh = Calendar.getInstance();
        Calendar colm = Calendar.getInstance();
        Calendar cols = Calendar.getInstance();
        Calendar colms = Calendar.getInstance();

        colY.setTime(year);
        colM.setTime(month);
        colD.setTime(day);
        colh.setTime(hour);
        colm.setTime(minutes);
        cols.setTime(second);
        if (millisec != null) {
            colms.setTime(millisec);
        }

        // Starts at now, but every field from YEAR to MILLISECOND is overwritten. The lenient
        // Calendar normalizes invalid mixes: month April with day 31 gives May 1.
        Calendar colRet = Calendar.getInstance();
        colRet.set(Calendar.YEAR, colY.get(Calendar.YEAR));
        colRet.set(Calendar.MONTH, colM.get(Calendar.MONTH));
        colRet.set(Calendar.DAY_OF_MONTH, colD.get(Calendar.DAY_OF_MONTH));
        colRet.set(Calendar.HOUR_OF_DAY, colh.get(Calendar.HOUR_OF_DAY));
        colRet.set(Calendar.MINUTE, colm.get(Calendar.MINUTE));
        colRet.set(Calendar.SECOND, cols.get(Calendar.SECOND));
        colRet.set(Calendar.MILLISECOND, colms.get(Calendar.MILLISECOND));

        return colRet.getTime();
    }

    public static Date combine(Date year, Date month, Date day, Date hour, Date minutes,
            Date second) {

        return combine(year, month, day, hour, minutes, second, null);
    }

    public static Date addSecond(Date d, int addSecond) {

        Calendar col = Calendar.getInstance();
        col.setTime(d);
        // Overflow carries: 23:59:30 plus 45 gives 00:00:15 the next day; negative values
        // subtract.
        col.add(Calendar.SECOND, addSecond);

        return col.getTime();
    }

    public static Date addMinutes(Date d, int addMinutes) {

        Calendar col = Calendar.getInstance();
        col.setTime(d);
        col.add(Calendar.MINUTE, addMinutes);

        return col.getTime();
    }

    /**
     *
     * 日にちの足し算をする
     * @param d 日付
     * @param addDay 足す日にち
     * @return 加算後の日付
     */
    public static Date addDay(Date d, int addDay) {

        Calendar col = Calendar.getInstance();
        col.setTime(d);
        // Month ends roll over: January 31 plus 1 gives February 1.
        col.add(Calendar.DATE, addDay);

        return col.getTime();
    }

    /**
     * 1:日曜 2:月曜 3:火曜 4:水曜 5:木曜 6:金曜 7:土曜 の整数値を返す
     */
    public static int getWeek(Date d) {
        // The weekday is taken in the default zone, so the same instant can differ near midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        return cal.get(Calendar.DAY_OF_WEEK);
    }

}
