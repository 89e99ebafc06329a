/*
 * Converts dp and sp to whole pixels using the context's display metrics. Both methods round the
 * same way.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_util;

import android.content.Context;

/**
 * dp、sp与像素的换算。
 */
public class MoDisplayUtil {

    /**
     * dp转为像素（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 7dp at density
        // 1.5 is 10.5, plus 0.5 gives 11.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * sp转为像素（四舍五入），随用户的字体大小设置变化
     */
    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
