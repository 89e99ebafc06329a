/*
 * Measures the pixel width a string needs when drawn with a given paint.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_text;

import android.graphics.Paint;

/**
 * @desc : 画笔
 */
public class PaintUtil {

    /**
     * 获取字符串绘制所需的宽度
     */
    public static int getTheTextNeedWidth(Paint paint, String source) {
        float[] mMeasuredWidth = new float[source.length()];
        paint.getTextWidths(source, mMeasuredWidth);
        int startWidth = 0;
        // Each compound add truncates to int, so widths of 2.5 and 2.5 give 2 and then 4; an empty
        // string gives 0.
        for (float i : mMeasuredWidth) {
            startWidth += i;
        }
        return startWidth;
    }
}
