/*
 * Builds the current local time as a yyyy-MM-dd HH:mm:00 string. It uses that string to turn a
 * stored timestamp of the same shape into a relative label in hours or minutes, and returns the
 * stored text unchanged when no label applies.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MoTimeUtil {
    /**
     * 读取本机当前时间，格式 yyyy-MM-dd HH:mm:00
     */
    public static String getCurrentTime() {
        //创建一个Calendar对象，获取当前日历
        Calendar c = Calendar.getInstance();
        //获取年份
        int year = c.get(Calendar.YEAR);
        //获取月份
        int month = c.get(Calendar.MONTH) + 1; //为什么加1呢  ? 因为java中的月份日历是从0开始的
        //一定不要忘记 分钟 要用Calendar.MINUTE获得
        int day = c.get(Calendar.DATE);
        // HOUR_OF_DAY gives the 24-hour clock the format needs; each field below is zero-padded to
        // two digits.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        //声明一个StringBuilder 可变字符串对象
        StringBuilder sb = new StringBuilder();
        //追加当前年份
        sb.append(year).append("-");
        //判断当前月份  是否小于10   若小于10 则拼接0
        if (month < 10) {
            sb.append(0).append(month).append("-");
        } else {
            sb.append(month).append("-");
        }
        //判断当前日期  是否小于10   若小于10 则拼接0
        if (day < 10) {
            sb.append(0).append(day);
        } else {
            sb.append(day);
        }
        //拼接上我们要的格式  时间  HH:mm:00
        sb.append(" ");
        if (hour < 10) {
            sb.append("0").append(hour).append(":");
        } else {
            sb.append(hour).append(":");
        }
        if (minute < 10) {
            sb.append("0").append(minute).append(":");
            // Seconds are always written as 00, so the current time is truncated to the minute.
            sb.append("00");
        } else {
            sb.append(minute).append(":");
            sb.append("00");
        }
        return sb.toString();
    }

    public static String getChangedTime(String historiacl) {
        String currentTime = getCurrentTime();
        if(historiacl==null){
            return "神秘时间";
        }
        // Only strings of exactly 19 characters, the length of yyyy-MM-dd HH:mm:ss, are parsed;
        // anything else is shown as is.
        if(historiacl.length() != 19){
            return historiacl;
        }

        // 创建日期格式对象，把两个时间转变为Date对象
        DateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date historyDate = sdr.parse(historiacl);
            Date currentDate = sdr.parse(currentTime);
            // 计算两个时间之间差的毫秒值，转成天
            long diff_day = (currentDate.getTime() - historyDate.getTime()) / (24 * 3600 * 1000);

            // 去掉整天后剩余的毫秒
            long diff_day_after_1_day = (currentDate.getTime() - historyDate.getTime() - diff_day * 24 * 3600 * 1000);

            // 小时
            long diff_hour = diff_day_after_1_day / (3600 * 1000);
            long diff_hour_after_1_hour = diff_day_after_1_day - diff_hour * 3600 * 1000;

            // 分钟
            long diff_minute = diff_hour_after_1_hour / (60 * 1000);

            // Exactly one day shows a fixed label; two days or more fall through and return the
            // original text.
            if (diff_day == 1 )
                return "1天前";
            if(diff_day == 0){
                if (diff_hour != 0)
                    return diff_hour + "小时前";
                else {
                    // Gaps under five minutes read as just now. A stored time a few seconds after
                    // the minute-truncated current time gives a negative gap that truncates to 0
                    // minutes, so it lands here too.
                    if (diff_minute >= 5)
                        return diff_minute + "分钟前";
                    else
                        return "刚刚";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return historiacl;
    }

}
