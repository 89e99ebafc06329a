/*
 * Holds the card stack settings as static fields, which stay zero until initConfig runs.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_swipecard;

import android.app.Activity;
import android.util.TypedValue;

/**
 * 卡片堆叠的参数。
 */
public class MoCardConfig {

    /** 同时显示的卡片数 */
    public static int MAX_SHOW_COUNT;
    /** 每往下一层缩小的比例 */
    public static float SCALE_GAP;
    /** 每往下一层下移的距离（像素） */
    public static int TRANS_Y_GAP;

    public static void initConfig(Activity activity) {
        MAX_SHOW_COUNT = 4;
        SCALE_GAP = 0.05f;
        // 15 dp in pixels, for example 30 px at density 2.0; the activity is used only for its
        // display metrics.
        TRANS_Y_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics());
    }
}
