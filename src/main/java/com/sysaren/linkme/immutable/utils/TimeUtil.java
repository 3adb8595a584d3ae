/*
 * Static date and time helpers that build a new SimpleDateFormat or Calendar on each call, so no
 * formatter is shared between threads. They use the default locale and time zone, except
 * getNewsTime, which formats with Locale.CHINA. Inputs differ in unit: convertTimeStamp,
 * getNewsTime and date2TimeStamp's result use epoch seconds, while isSameDayOfMillis and
 * differentDaysByMillisecond take milliseconds. String results are zero-padded patterns, so they
 * sort lexicographically in date order.
 */
package com.sysaren.linkme.immutable.utils;

import android.text.TextUtils;

import com.sysaren.linkme.immutable.log.Lg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间各种格式化工具
 */
public class TimeUtil {
    /**
     * The product 86,400,000 fits in int before it is widened to long, so no overflow occurs here.
     */
    public static final long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
    public static final int SECONDS_IN_DAY = 60 * 60 * 24;
    public static final String PATTERN_YMD = "yyyy-MM-dd";
    public static final String PATTERN_DEFAULT = "yyyy-MM-dd HH:mm:ss";

    /*** 获取当前日期 */
    public static String getToday(){
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_YMD);
        return sdf.format(new Date());
    }

    /*** 获取当前月份*/
    public static String getThisMonth(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(new Date());
    }

    public static String getCurrentTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        return sdf.format(new Date());
    }

    /*** 与今天的日期字符串比较，为空时返回 -1*/
    public static int isToday(String d){
        // Returns 0 when d equals today's "yyyy-MM-dd" string and a negative value when d sorts
        // later; the order is right only if d uses the same zero-padded pattern.
        if(getToday() == null || d == null){
            return -1;
        }
        return getToday().compareTo(d);
    }

    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        // The interval test rejects pairs a full day or more apart before toDay runs, so only
        // nearby instants need the day-number check.
        final long interval = ms1 - ms2;
        return interval < MILLIS_IN_DAY
                && interval > -MILLIS_IN_DAY
                && toDay(ms1) == toDay(ms2);
    }

    private static long toDay(long millis) {
        // Shifts UTC millis by the local offset in effect at that instant, then integer-divides to
        // get a local day index; two instants match only if they fall on the same local calendar
        // day.
        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
    }

    /**
     * 时间戳格式化
     */
    public static String convertTimeStamp(long time) {
        long now = System.currentTimeMillis();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // time is in seconds, so it is scaled by 1000. Today gives "HH:mm", the day of now minus
        // 24 hours gives "昨天 HH:mm", and anything else gives the full date and time.
        if (dayFormat.format(new Date()).equals(dayFormat.format(new Date(time * 1000)))) {
            return timeFormat.format(new Date(time * 1000));
        } else if (dayFormat.format(new Date(now - MILLIS_IN_DAY))
                .equals(dayFormat.format(new Date(time * 1000)))) {
            return "昨天 " + timeFormat.format(new Date(time * 1000));
        } else {
            return dateTimeFormat.format(new Date(time * 1000));
        }
    }

    /**
     * 比较两个日期是否为同一天
     */
    public static boolean areSameDay(Date dateA, Date dateB) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateA);
        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateB);

        // Fields are read in the default time zone; a null date makes setTime throw.
        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB
                .get(Calendar.DAY_OF_MONTH);
    }

    public static boolean compareToCurTime(String strDate) {
        return compareToCurTime(strDate, PATTERN_DEFAULT);
    }

    /**
     * 与当前时间作比较
     */
    public static boolean compareToCurTime(String strDate, String pattern) {
        // Stays false for empty input or a parse failure, so callers cannot tell "not yet reached"
        // from "unparseable".
        boolean result = false;
        if (!TextUtils.isEmpty(strDate) && !TextUtils.isEmpty(pattern)) {
            long curTime = new Date().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            try {
                Date parse = sdf.parse(strDate);
                // True only when the parsed instant is strictly before now.
                if (parse.getTime() - curTime < 0) {
                    result = true;
                }
            } catch (ParseException e) {
                Lg.w(e);
            }
        }

        return result;
    }

    /**
     * 获得这个月还剩几天
     */
    public static int getLastDayOfThisMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int day = calendar.get(Calendar.DATE);
        int max = calendar.getActualMaximum(Calendar.DATE);
        // Days left after today, so it is 0 on the last day; in a 30-day month on day 28 it
        // returns 2.
        return max - day > 0 ? (max - day) : 0;
    }

    /*** 视频计时；注：传进来的单位是秒。*/
    public static String getVideoPlayTime(String s) {
        String str = "";
        if (!TextUtils.isEmpty(s)) {
            // Input is whole seconds; a non-numeric string throws NumberFormatException. For
            // example, 3725 gives "1:02:05" and 125 gives "02:05".
            int time = Integer.parseInt(s);
            int hours, minutes, seconds;
            seconds = time % 60;
            minutes = (time / 60) % 60;
            hours = time / 3600;
            if (hours > 0) {
                str = String.format("%d:%02d:%02d", hours, minutes, seconds);
            } else {
                str = String.format("%02d:%02d", minutes, seconds);
            }
        }
        return str;
    }

    /***
     * 视频文件次数格式化
     */
    public static String getVideoPlayCounts(String s) {
        String result = "";
        if (!TextUtils.isEmpty(s)) {
            float counts = Float.parseFloat(s);
            // Counts below 11000, not 10000, are shown raw. 25300 becomes 2.53 and then "2.5万次播放",
            // while 30050 becomes 3.005, whose fraction is under 0.1, so it gives "3万次播放". Empty
            // input gives "0".
            if (counts >= 11000) {
                counts = counts / 10000;
                String value;
                if (counts - (int) counts < 0.1F) {
                    value = String.valueOf((int) counts);
                } else {
                    value = String.format("%.1f", counts);
                }
                result = value + "万次播放";
            } else {
                result = s + "次播放";
            }
        } else {
            result = "0";
        }
        return result;
    }

    public static String getNewsTime(long time) {
        String parse = "";
        long currentTime = System.currentTimeMillis()/1000;
        // Both values are in seconds. A delta of 7200 gives "2小时前", and a future time (negative
        // delta) falls into "刚刚".
        long timeDelta = currentTime - time ;
        if(timeDelta < 5*60) {
            parse = "刚刚";
        } else if (timeDelta < 60 * 60) {
            parse = timeDelta / 60 + "分钟前";
        } else if (timeDelta < SECONDS_IN_DAY) {
            parse = timeDelta / (60 * 60) + "小时前";
        } else if (timeDelta < SECONDS_IN_DAY * 3) {
            parse = timeDelta / SECONDS_IN_DAY + "天前";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
            parse =  sdf.format(new Date(time*1000));
        }
        return parse;
    }

    /*** 空输入返回 null */
    public static String dateToMD(String date) {
        String newDate = null;
        if (!TextUtils.isEmpty(date)) {
            // A "yyyy-MM-dd" input becomes "MM月dd日"; input with fewer than three dash-separated
            // parts is returned unchanged.
            String[] split = date.split("-");
            if (split.length <= 2) {
                return date;
            }
            newDate = split[1] + "月"+ split[2] +"日";
        }

        return newDate;
    }

    /*** 计算两个时间差，返回的是的按照天数格式化 */
    public static int differentDaysByMillisecond(Long date1, Long date2) {
        // Division truncates toward zero, so 47 hours counts as 1 day, and a date2 earlier than
        // date1 gives a negative value; a null argument throws on unboxing.
        return (int) ((date2 - date1) / MILLIS_IN_DAY);
    }

    /**
     * 将日期格式转换成时间戳
     */
    public static long date2TimeStamp(String date_str, String format){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Returns epoch seconds; any failure (null input, bad pattern, parse error) is logged
            // and yields 0.
            return sdf.parse(date_str).getTime() / 1000;
        }catch (Exception e){
            Lg.w(e);
        }
        return 0;
    }


}
