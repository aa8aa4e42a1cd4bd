package com.ralnozo.sjtvim.sjtv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    /**
     * 时间格式化为多少前
     */
    public static String timeAgo(String time) {
        // The input must match this pattern, or parse throws and the method returns an empty
        // string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowText = sdf.format(curDate);
        Date d1 = curDate;
        Date d2;
        try {
            // Formatting and reparsing the current time drops its milliseconds, so both instants
            // have whole-second precision like the input.
            d1 = sdf.parse(nowText);
            d2 = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        //计算两个时间点相隔的时间，需要将来自Date（）类的时间对象转化成毫秒，怎么用将其转化呢？就是调用getTime（）方法！
        //参数是时间的毫秒整数哦。
        //单位需要自己换算哦
        int elapsedSeconds = (int) ((d1.getTime() - d2.getTime()) / 1000L);
        // Every threshold is in seconds, and these names hold seconds per unit: month is 30 days
        // (2,592,000 s) and year is 360 days. The difference above is cast to int, which wraps
        // past about 68 years, and a future time gives a negative value that lands in the first
        // branch.
        int minutes = 60;
        int hour = 60 * minutes;
        int oneDay = 24 * hour;
        //三天，一个月，半年，一年，超过一年
        int threeDays = 3 * oneDay;
        int month = 30 * oneDay;
        int halfyear = 6 * month;
        int year = 2 * halfyear;

        String timeTip;

        // Example: 125 s gives "2分钟前". Anything from 1800 s to 3599 s shows a fixed 30 minutes.
        if (elapsedSeconds < minutes) {
            timeTip = "刚刚";
        } else if (elapsedSeconds < hour / 2) {
            timeTip = (elapsedSeconds / minutes) + "分钟前";
        } else if (elapsedSeconds < hour) {
            timeTip = "30分钟前";
        } else if (elapsedSeconds < oneDay) {
            // Example: 7300 s gives "2小时前", since integer division by 3600 drops the remainder.
            timeTip = elapsedSeconds / hour + "小时前";
            return timeTip;
        } else if (elapsedSeconds < threeDays) {

            //不足三天显示详细时间
            timeTip = time.substring(0, 11);
            return timeTip;
        } else if (elapsedSeconds < month) {
            // From one day on, every branch returns the first 11 characters, which are the
            // 10-character date and the space after it.
            timeTip = time.substring(0, 11);
            return timeTip;
        } else if (elapsedSeconds < halfyear) {
            //显示详细时
            timeTip = time.substring(0, 11);
            return timeTip;

        } else if (elapsedSeconds < year) {
            timeTip = time.substring(0, 11);

            return timeTip;
        } else if (elapsedSeconds >= year) {
            timeTip = time.substring(0, 11);

            return timeTip;

        } else {
            return "";
        }

        return timeTip;
    }
}
