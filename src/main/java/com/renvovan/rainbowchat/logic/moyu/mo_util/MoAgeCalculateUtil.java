/*
 * Computes whole years of age from a Date, using Calendar in the default time zone. The class
 * keeps no state.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import java.util.Calendar;
import java.util.Date;

/**
 * 按生日计算周岁。
 */
public class MoAgeCalculateUtil {

    /**
     * 周岁：今年减出生年，今年生日还没到再减一。生日为null或在今天之后时返回0。
     */
    public static int getAgeByBirth(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // A birth time later than now, even later today, gives 0.
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month is compared first, then day. Someone born on the 15th and checked on the 14th of
        // the same month gets one year less. For someone born on Feb 29, the birthday counts from
        // Mar 1 in non-leap years.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
